/*
 * Computes a one-time code from hex fields read from a SecretStore, most of which fall back to
 * zero-filled defaults. execute checks that the fields are present, advances and stores the ATC
 * counter, and concatenates fixed fields in a set order. It then pads the result, MACs it with the
 * PDKA/PDKB keys and turns the MAC into a code through generateCode. Bits of the first IAF byte
 * decide whether PANS is prefixed (0x40) and which formatter is used (0x10). Subclasses override
 * validateFields and execute, and the shared helpers dispatch to those overrides.
 */
package unnamed;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public class OtpBase extends AbstractOtpBase {
    private static String aipInit = zeros(4);
    private static String atcInit = zeros(4);
    private static String cidInit = zeros(2);
    public static final String defaultIaf = zeros(2);
    private static String aoInit = zeros(12);
    private static String tdInit = zeros(6);
    private static String tecInit = zeros(4);
    private static String ttInit = zeros(2);
    private static String tvrInit = new StringBuffer().append("8").append(zeros(9)).toString();
    public static final String aaInit = zeros(12);
    public static final String unInit = zeros(8);
    public static final String trccInit = zeros(4);
    /**
     * Field initializers run after super(store) returns and before the constructor body below.
     */
    protected String aip = lookupOrDefault("AIP_", aipInit);
    protected String atc = lookupOrDefault("ATC_", atcInit);
    private String cid = lookupOrDefault("CID_", cidInit);
    private String iaf = lookup("IAF_");
    private String ipb = lookup("IPB_");
    private String iad;
    private String pan;
    private String pans;
    protected String pdka;
    protected String pdkb;
    protected String ao;
    protected String cvr;
    protected String td;
    protected String tecc;
    protected String tt;
    protected String tvr;
    protected String aa;
    protected String trcc;
    protected String un;

    public OtpBase(SecretStore store) {
        super(store);

        // Defaults apply only when both IAF_ and IPB_ are missing. If just one is stored, the
        // other stays null and is checked by validateFields.
        if (null == this.iaf && null == this.ipb) {
            this.iaf = OtpBase.defaultIaf;
            this.ipb = "80007FFFFF00000000000000000020A9EE0000";
        }
        this.iad = lookup("IAD_");
        this.pan = lookup("PAN_");
        this.pans = lookup("PANS");
        this.pdka = lookup("PDKA");
        this.pdkb = lookup("PDKB");
        this.ao = lookupOrDefault("AO__", OtpBase.aoInit);
        this.cvr = lookupOrDefault("CVR_", "800001240000");
        this.td = lookupOrDefault("TD__", OtpBase.tdInit);
        this.tecc = lookupOrDefault("TECC", OtpBase.tecInit);
        this.tt = lookupOrDefault("TT__", OtpBase.ttInit);
        this.tvr = lookupOrDefault("TVR_", OtpBase.tvrInit);
        this.aa = lookupOrDefault("AA__", OtpBase.aaInit);
        this.trcc = lookupOrDefault("TRCC", OtpBase.trccInit);
        this.un = lookupOrDefault("UN__", OtpBase.unInit);
    }

    /**
     * Every check passes the same error code. PANS is required only when IAF flag 0x40 is set,
     * because generateCode prefixes it only then.
     */
    public void validateFields() throws OTPException {
        requireNonEmpty(aip, 37);
        requireNonEmpty(atc, 37);
        requireNonEmpty(cid, 37);
        requireNonEmpty(iaf, 37);
        requireNonEmpty(ipb, 37);
        requireNonEmpty(iad, 37);
        requireNonEmpty(pan, 37);

        if (isFlag40Set()) {
            requireNonEmpty(pans, 37);
        }

        requireNonEmpty(pdka, 37);
        requireNonEmpty(pdkb, 37);
        requireNonEmpty(ao, 37);
        requireNonEmpty(cvr, 37);
        requireNonEmpty(td, 37);
        requireNonEmpty(tecc, 37);
        requireNonEmpty(tt, 37);
        requireNonEmpty(tvr, 37);
        requireNonEmpty(aa, 37);
        requireNonEmpty(un, 37);
        requireNonEmpty(trcc, 37);
    }

    public String execute(Hashtable param) throws OTPException {
        validateFields();
        // The counter is stored before the MAC is computed, so a failure in a later step still
        // uses up an ATC value.
        incrementCounter();
        StringBuffer plaintext = new StringBuffer();
        // OtpTransaction.buildData concatenates the same fields in the same order.
        plaintext.append(aa);
        plaintext.append(ao);
        plaintext.append(tecc);
        plaintext.append(tvr);
        plaintext.append(trcc);
        plaintext.append(td);
        plaintext.append(tt);
        plaintext.append(un);
        plaintext.append(aip);
        plaintext.append(atc);
        plaintext.append(cvr);

        String padded = padHex(plaintext.toString());
        // PDKA and PDKB serve as the two x919Mac keys.
        byte[] mac = x919Mac(HexUtil.fromHex(pdka), HexUtil.fromHex(pdkb), HexUtil.fromHex(padded));
        return generateCode(mac);
    }

    /**
     * ATC is a four-digit hex counter, e.g. "00FF" becomes "0100"; at 0xFFFF it throws error 71.
     */
    public final void incrementCounter() throws OTPException {
        int i = Integer.parseInt(atc, 16);
        if (i >= 0xFFFF) {
            throw Err.createError(Err.E_CAP_ATC);
        }
        i++;
        atc = Integer.toString(i, 16);
        atc = padLeft(atc, atcInit);
        store.put("ATC_", atc);
    }

    /**
     * Builds CID + ATC + MAC hex + IAD, with PANS in front when flag 0x40 is set. It keeps the
     * bits IPB selects through AuthResponse.extractBits and reads them as one hex number.
     * Long.parseLong throws NumberFormatException if the selected hex is empty or exceeds
     * Long.MAX_VALUE.
     */
    public final String generateCode(byte[] mac) throws OTPException {
        StringBuffer data = new StringBuffer();
        data.append(cid);
        data.append(atc);
        data.append(HexUtil.toHex(mac));
        data.append(iad);
        if (isFlag40Set()) {
            data = new StringBuffer().append(pans).append(data);
        }
        byte[] masked = AuthResponse.extractBits(HexUtil.fromHex(data.toString()), HexUtil.fromHex(ipb));
        long code = Long.parseLong(HexUtil.toHex(masked), 16);

        boolean flag10Set = 0 != (HexUtil.fromHex(iaf)[0] & 0x10);
        String formatted;
        if (flag10Set) {
            formatted = OtpValueFormatter.formatExtended(code);
        } else {
            formatted = OtpValueFormatter.formatStandard(code);
        }

        return formatted;
    }

    /**
     * Pads a hex string to whole 8-byte blocks. An odd length first gets one "0", then zero digits
     * fill the last block. For "ABC", l becomes 4 (2 bytes), (8 - 2) % 8 = 6 bytes are missing,
     * and the shift makes that 12 digits, for 16 digits in total. A length already on a block
     * boundary gets no zeros.
     */
    public static String padHex(String hex) {
        int l = hex.length();
        StringBuffer out = new StringBuffer();
        out.append(hex);
        if (1 == (l % 2)) {
            out.append("0");
            l++;
        }
        // The shift binds after the modulo, so the missing byte count is doubled into hex digits.
        out.append(zeros((8 - (l / 2) % 8) % 8 << 1));
        return out.toString();
    }

    /**
     * Tests bit 0x80 of the first IAF byte.
     */
    public final boolean hasExtendedFlag() {
        return 0 != (HexUtil.fromHex(this.iaf)[0] & 0x80);
    }

    public final boolean isFlag20Clear() {
        return 0 == (HexUtil.fromHex(this.iaf)[0] & 0x20);
    }

    private boolean isFlag40Set() {
        return 0 != (HexUtil.fromHex(this.iaf)[0] & 0x40);
    }
}
