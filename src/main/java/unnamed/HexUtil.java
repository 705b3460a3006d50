/*
 * Converts between byte arrays and uppercase hex strings using a digit table and a reverse lookup
 * table that the static initializer builds once.
 */
package unnamed;

public final class HexUtil {
    private static char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Indexed by ASCII code; only the entries for 0-9, A-F and a-f are set.
     */
    private static byte[] HEX_VALUES = new byte[128];

    static {
        int i;
        for (i = 0; i < HEX_DIGITS.length; ++i) {
            HEX_VALUES[HEX_DIGITS[i]] = (byte) i;
        }
        // Lowercase digits get the same values as uppercase ones, so decoding ignores case.
        HEX_VALUES['a'] = HEX_VALUES['A'];
        HEX_VALUES['b'] = HEX_VALUES['B'];
        HEX_VALUES['c'] = HEX_VALUES['C'];
        HEX_VALUES['d'] = HEX_VALUES['D'];
        HEX_VALUES['e'] = HEX_VALUES['E'];
        HEX_VALUES['f'] = HEX_VALUES['F'];
    }

    public static String toHex(byte[] data) {
        int len = data.length;
        StringBuffer hexBuf = new StringBuffer(len << 1);

        for (int i = 0; i < len; ++i) {
            // Masking with 255 maps negative bytes into 0-255, e.g. -1 becomes 255 and encodes as
            // "FF".
            int value = data[i] & 255;
            hexBuf.append(HEX_DIGITS[value >>> 4]);
            hexBuf.append(HEX_DIGITS[value & 15]);
        }

        return hexBuf.toString();
    }

    public static byte[] fromHex(String hexString) {
        int len = hexString.length();
        // Rounds up: 3 characters give 2 bytes, and 4 characters also give 2.
        int resultLen = len + 1 >> 1;
        byte[] result = new byte[resultLen];
        int start = 0;

        // An odd-length string has an implicit leading zero nibble
        if (len % 2 == 1) {
            result[0] = HEX_VALUES[hexString.charAt(0)];
            start = 1;
        }

        for (int i = start; i < len; i += 2) {
            // i + 1 >> 1 places each pair: for "ABC" the odd first character fills byte 0 and the
            // pair "BC" at i=1 goes to byte 1.
            result[i + 1 >> 1] = (byte) (HEX_VALUES[hexString.charAt(i)] << 4 | HEX_VALUES[hexString.charAt(i + 1)]);
        }

        return result;
    }
}
