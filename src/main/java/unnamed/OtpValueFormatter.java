/*
 * Turns the number taken from a CAP cryptogram into the passcode text.
 */
package unnamed;

public final class OtpValueFormatter {
    // The decimal digits of the code, e.g. 4213 gives "4213"
    public static String formatStandard(long code) {
        return Long.toString(code);
    }

    /**
     * Extended codes (IAF bit 0x10) are left-padded with zeros to eight digits; longer codes are
     * kept whole, e.g. 4213 gives "00004213".
     */
    public static String formatExtended(long code) {
        String digits = formatStandard(code);
        if (digits.length() >= 8) {
            return digits;
        }
        return AbstractOtpBase.zeros(8 - digits.length()) + digits;
    }
}
