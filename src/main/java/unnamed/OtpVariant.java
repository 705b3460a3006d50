/*
 * Selects the vis140 or cvn5 variant stored under CAPR, defaulting to vis140. Field validation is
 * replaced by a check of the variant name. For vis140, PDKA+PDKB is used directly as key material
 * and card data is padded without the "80" marker. cvn5 keeps the marker and derives its keys with
 * the default UN.
 */
package unnamed;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public final class OtpVariant extends OtpTransaction {
    private String variant = lookup("CAPR");

    public OtpVariant(DefaultSecretStore secretStore) {
        super(secretStore);
        if (null == this.variant) this.variant = "vis140";
    }

    public final String execute(Hashtable params) throws OTPException {
        return super.execute(params);
    }

    public final void validateFields() throws OTPException {
        requireNonEmpty(this.variant, 37);
        if (
                !this.variant.equals("vis140")
                        && !this.variant.equals("cvn5")
        ) throw Err.createError(Err.E_WRONG_CS);
    }

    public final String padAndEncode(String _data) throws OTPException {
        return (this.variant.equals("cvn5")) ? super.padAndEncode(_data) : padHex(_data);
    }

    /**
     * For cvn5 the block uses unInit instead of the current UN, so these keys vary only with ATC
     * and PDKA/PDKB.
     */
    public final byte[] keyMaterial() {
        if (this.variant.equals("cvn5"))
            return encryptBlock(
                    HexUtil.fromHex(pdka + pdkb + pdka),
                    HexUtil.fromHex(this.atc),
                    HexUtil.fromHex(unInit)
            );
        else return HexUtil.fromHex(pdka + pdkb);
    }
}
