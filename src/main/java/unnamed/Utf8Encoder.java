/*
 * Encodes character arrays as UTF-8 through a java.nio Charset.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public final class Utf8Encoder extends OTP_TextEncoder {
    private Charset charset = Charset.forName("UTF-8");

    @Override
    public final byte[] encode( char[] input ) {
        ByteBuffer bbuf = charset.encode(CharBuffer.wrap(input));
        // The encoded buffer's backing array may be longer than its content, so only the remaining
        // bytes are copied. Charset.encode replaces malformed input instead of throwing.
        byte[] bytes = new byte[bbuf.remaining()];
        bbuf.get(bytes);
        return bytes;
    }
}
