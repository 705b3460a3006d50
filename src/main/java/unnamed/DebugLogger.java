/*
 * Writes objects to the Android log at info level under the tag given at construction, and offers
 * a static decoder for form-style URL-encoded text.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class DebugLogger implements LogSink {
    private String tag;

    public DebugLogger(String tag) {
        this.tag = tag;
    }

    public final void write(Object data) {
        Log.i(this.tag, data.toString());
    }

    /**
     * Leaves tag null, so log calls then pass a null tag.
     */
    public DebugLogger() {
    }

    /**
     * Maps '+' to a space and each %XX to one byte, then decodes all the bytes as UTF-8, so
     * "caf%C3%A9" yields "café". A '%' with fewer than two characters after it throws
     * StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
     */
    public static String urlDecode(String s) throws UnsupportedEncodingException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ++i) {
            char cur = s.charAt(i);
            if (cur == '+')
                cur = ' ';
            if (cur == '%') {
                cur = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                i += 2;
            }
            buf.write(cur);
        }
        byte[] out = buf.toByteArray();
        return new String(out, "utf-8");
    }
}
