/*
 * Tests single bits of the first byte decoded from the hex status string stored under "IAF_".
 */
package unnamed;

public class OtpStatusFlags extends SecretStore {
    public OtpStatusFlags(String card) {
        super(card);
    }

    // True when the high bit of the first status byte is set
    public final boolean isExtended() {
        byte status = HexUtil.fromHex(readStatusCode())[0];
        return (status & 0x80) != 0;
    }

    // True when bit 0x20 of the first status byte is clear
    public final boolean isUnlocked() {
        byte status = HexUtil.fromHex(readStatusCode())[0];
        return (status & 0x20) == 0;
    }

    /**
     * Falls back to OtpBase.defaultIaf when the key is absent, so both flag checks read some
     * status value.
     */
    private String readStatusCode() {
        String value = get("IAF_");
        if (value == null) {
            return OtpBase.defaultIaf;
        }
        return value;
    }
}
