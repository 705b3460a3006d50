/*
 * Manages a stored hex key UDK_ and derives a per-call key PDK_ by passing UDK_ and caller bytes
 * to XorMask.xorMask. process puts PDK_ in the store before handing the store to
 * OTP_OcraCalculator. deriveKey and updateKey rewrite UDK_ in place, so each call depends on the
 * UDK_ left by the one before.
 */
package unnamed;

import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public class KeyManager extends OtpOperationBase {
    private OTP_ProfileTable store;

    public KeyManager(OTP_ProfileTable store) {
        super(store);
        this.store = store;
    }

    /**
     * PDK_ is derived per call from the challenge and removed afterwards, also if calculation
     * throws.
     */
    public String process(byte[] challenge, Hashtable params) throws OTPException {
    	derivePdk(challenge);
        try {
            return new OTP_OcraCalculator(this.store).calculate(params);
        } finally {
            this.store.remove("PDK_");
        }
    }

    /**
     * Builds PDK_ from iv, masks it with pkv to form the new UDK_, and then drops PDK_, so only
     * the updated UDK_ remains stored.
     */
    public final void deriveKey(byte[] iv, byte[] pkv) {

    	derivePdk(iv);
        
        byte[] UDK = XorMask.xorMask(HexUtil.fromHex(store.get("PDK_")), pkv);
        store.put("UDK_", HexUtil.toHex(UDK));

    	this.store.remove("PDK_");
    }
    
    public final void derivePdk(byte[] iv) {

        byte[] UDK = XorMask.xorMask(HexUtil.fromHex(store.get("UDK_")), iv);
        store.put("PDK_", HexUtil.toHex(UDK));

    }
    // Key Update 
     public final void updateKey(byte[] pkv) {
     byte[] UDK = XorMask.xorMask(HexUtil.fromHex(store.get("UDK_")), pkv);
     store.put("UDK_", HexUtil.toHex(UDK));

    }


    /**
     * Wraps the current UDK_ hex value in a one-element array.
     */
    public final String[] getKeys() {
        String[] udkBlock = new String[1];
        udkBlock[0] = this.store.get("UDK_");
        return udkBlock;
    }
}
