/*
 * Base for OTP classes that holds an OTP_ParameterMap and offers lookups with defaults, zero and left
 * padding, and static access to the crypto helpers held by CryptoProviderHolder.
 */
package unnamed;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

public abstract class AbstractOtpBase {
    protected OTP_ParameterMap store;

    public AbstractOtpBase(OTP_ParameterMap store) {
        this.store = store;
    }

    protected final String lookup(String key) {
        return store.get(key);
    }

    /**
     * Only null counts as missing; an empty stored value is returned as it is.
     */
    protected final String lookupOrDefault(String key, String defaultValue) {
        String value = lookup(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * E.g. zeros(3) gives "000"; a zero or negative count gives an empty string.
     */
    protected static String zeros(int count) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append("0");
        }
        return sb.toString();
    }

    protected static byte[] x919Mac(byte[] key1, byte[] key2, byte[] data) {
        return CryptoProviderHolder.getX919Mac().compute(key1, key2, data);
    }

    protected static byte[] cipherBlock(byte[] key, byte[] block) {
        return CryptoProviderHolder.getDesEdeCipher().encrypt(key, block);
    }

    // Keeps the rightmost pad.length() characters of pad + value
    protected static String padLeft(String value, String pad) {
        String padded = pad + value;
        return padded.substring(padded.length() - pad.length());
    }

    /**
     * A null or empty value raises the OTPException that Err creates from code 37.
     */
    public static void requireNonEmpty(String value, int fieldId) throws OTPException {
        if (value == null || value.length() == 0) {
            throw Err.createError(Err.E_WRONG_CS);
        }
    }
}
