/*
 * Extends the base computation with four modes chosen by the "mode" parameter: sign, identify,
 * respond and tds. The non-tds modes fill UN, amount and currency from parameters where given,
 * derive a key pair from PDKA/PDKB, ATC and UN, MAC the card data with it and format the result.
 * The tds mode MACs up to ten numeric items, using the card-data MAC as the key. validateFields,
 * padAndEncode and keyMaterial are overridable, and OtpVariant replaces all three.
 */
package unnamed;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;
import java.util.Vector;

public class OtpTransaction extends OtpBase {
    public OtpTransaction(OtpStatusFlags statusFlags) {
        super(statusFlags);
    }

    public String execute(Hashtable params) throws OTPException {
        String unpredictableNumber = null;
        String amount = null;
        String transactionCurrencyCode = null;
        Vector tdsData = new Vector();
        // A missing mode means identify, and mode matching ignores case.
        String mode = (String) params.get("mode");
        if (null == mode) mode = "identify";
        // validate mode
        mode = mode.toLowerCase();
        if (
                !mode.equals("sign")
                        && !mode.equals("identify")
                        && !mode.equals("respond")
                        && !mode.equals("tds")
        ) {
            throw Err.createError(Err.E_CAP_MODE);
        }

        if (mode.equals("sign")) {
            unpredictableNumber = (String) params.get("challenge");
            amount = (String) params.get("amount");
            transactionCurrencyCode = (String) params.get("currency");
            hasExtendedFlag();
            isFlag20Clear();
        }
        if (mode.equals("identify")) {
        }
        if (mode.equals("respond")) {
            unpredictableNumber = (String) params.get("challenge");
        }
        if (mode.equals("tds")) {
            // Only the keys data0 to data9 are read. Absent ones are skipped, so gaps do not shift
            // the later items.
            for (int i = 0; i < 10; i++) {
                String td = (String) params.get("data" + i);
                if (null != td) tdsData.addElement(td);
            }
        }
        String result;
        if (mode.equals("tds")) {
            validateFields();
            incrementCounter();
            // In tds mode, the card-data MAC, built from the stored or default UN, amount and
            // currency, serves as both x919Mac keys for the TDS block.
            byte[] cardBlock = buildData(null, null, null);
            String tdsBlock = packTdsData(tdsData);
            tdsBlock = tdsBlock + "80";
            tdsBlock = padHex(tdsBlock);
            byte[] authBlock = HexUtil.fromHex(tdsBlock);
            byte[] tdsHash = x919Mac(cardBlock, cardBlock, authBlock);
            result = generateCode(tdsHash);
        } else {
            validateFields();
            incrementCounter();
            byte[] cryptoHash = buildData(unpredictableNumber, amount, transactionCurrencyCode);
            result = generateCode(cryptoHash);
        }
        return result;
    }

    private byte[] buildData(String challenge, String amount, String currency) throws OTPException {
        // A supplied value replaces the field only after validateField checks its length; the
        // numbers passed are the error codes for UN, amount and currency.
        if (null != challenge) un = validateField(challenge, unInit, 56);
        if (null != amount) aa = validateField(amount, aaInit, 53);
        if (null != currency) trcc = validateField(currency, trccInit, 55);
        // The first 8 bytes of keyMaterial become the encryption key and the next 8 become the MAC
        // key for x919Mac.
        byte[] key = keyMaterial();
        byte[] encKey = new byte[8];
        byte[] macKey = new byte[8];
        System.arraycopy(key, 0, encKey, 0, 8);
        System.arraycopy(key, 8, macKey, 0, 8);
        StringBuffer cardData = new StringBuffer();
        cardData.append(aa);
        cardData.append(ao);
        cardData.append(tecc);
        cardData.append(tvr);
        cardData.append(trcc);
        cardData.append(td);
        cardData.append(tt);
        cardData.append(un);
        cardData.append(aip);
        cardData.append(atc);
        cardData.append(cvr);
        String cardBlock = padAndEncode(cardData.toString());
        return x919Mac(encKey, macKey, HexUtil.fromHex(cardBlock));
    }

    /**
     * Appends the "80" marker and pads to whole 8-byte blocks. OtpVariant skips the marker for
     * vis140.
     */
    public String padAndEncode(String _data) throws OTPException {
        String cardBlock = _data;
        cardBlock = cardBlock + "80";
        cardBlock = padHex(cardBlock);
        return cardBlock;
    }

    public byte[] keyMaterial() {
        // The key is PDKA, PDKB and then PDKA again, so the first part appears twice.
        String DEK = pdka + pdkb + pdka;
        byte[] DEKBytes = HexUtil.fromHex(DEK);
        byte[] atc = HexUtil.fromHex(this.atc);
        byte[] mask = HexUtil.fromHex(this.un);
        return encryptBlock(DEKBytes, atc, mask);
    }

    /**
     * Each item must be 1 to 10 characters long and parse as a long. The items are joined with an
     * "F" after each, and an odd total drops the last "F" so the hex forms whole bytes:
     * ["123","45"] gives "123F45F", seven digits, trimmed to "123F45".
     */
    private static String packTdsData(Vector tds) throws OTPException {
        if (tds.size() > 10) {
            throw Err.createError(Err.E_CAP_TDS);
        }

        // validate tds values
        for (int i = 0; i < tds.size(); i++) {
            String td = (String) tds.elementAt(i);
            if ((0 == td.length()) || (td.length() > 10)) {
                throw Err.createError(Err.E_CAP_TDS);
            }
            try {
                Long.parseLong(td);
            } catch (Exception e) {
                throw Err.createError(Err.E_CAP_TDS);
            }
        }

        StringBuffer tdsBlock = new StringBuffer();
        for (int i = 0; i < tds.size(); i++) {
            tdsBlock.append((String) tds.elementAt(i));
            tdsBlock.append("F");
        }
        if (1 == (tdsBlock.length() % 2)) {
            tdsBlock.deleteCharAt(tdsBlock.length() - 1);
        }

        return tdsBlock.toString();
    }

    /**
     * Encrypts the same 8-byte block twice under key, once with byte 2 set to F0 and once with 0F,
     * and joins the two results into 16 bytes. Byte 3 stays zero, and only the first 2 ATC bytes
     * and 4 UN bytes are read.
     */
    public static byte[] encryptBlock(byte[] key, byte[] atc, byte[] un) {
        byte[] left;
        byte[] right;
        byte[] combined = new byte[8];

        // bytes 0-1: ATC, byte 2: variant marker, bytes 4-7: UN
        System.arraycopy(atc, 0, combined, 0, 2);
        System.arraycopy(un, 0, combined, 4, 4);

        combined[2] = (byte) 0xF0;
        left = cipherBlock(key, combined);
        combined[2] = (byte) 0x0F;
        right = cipherBlock(key, combined);
        byte[] result = new byte[16];
        System.arraycopy(left, 0, result, 0, 8);
        System.arraycopy(right, 0, result, 8, 8);
        return result;
    }

    /**
     * Rejects an empty value or one longer than validator, then pads it left to the validator's
     * width. errorCode tells which field failed.
     */
    private static String validateField(String value, String validator, int errorCode) throws OTPException {
        if (0 == value.length() || value.length() > validator.length()) {
            throw Err.createError(errorCode);
        }
        return padLeft(value, validator);
    }
}
