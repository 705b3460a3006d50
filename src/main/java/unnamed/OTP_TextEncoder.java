/*
 * Looks up text encoders by charset name through a provider loaded reflectively once, at class
 * initialization. If loading fails, the provider stays null and every lookup throws
 * UnsupportedEncodingException.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class OTP_TextEncoder {
    abstract public byte[] encode(char ac[]);

    private static EntryFinder provider = null;

    static {
        try {
            Class clazz = Class.forName("unnamed.CharsetRegistry");
            if (clazz != null)
                provider = (EntryFinder) clazz.newInstance();
        } catch (Exception e) {
        }
    }

    public static OTP_TextEncoder forCharset(String s)
            throws UnsupportedEncodingException {
        // A null result from the provider is also reported as an unsupported charset.
        OTP_TextEncoder encoder = provider == null ? null :
                provider.findEntry(s);
        if (encoder == null)
            throw new UnsupportedEncodingException(
                    s + " charset is not supported");
        else
            return encoder;
    }

}
