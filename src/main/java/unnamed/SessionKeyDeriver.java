/*
 * Stores two key halves in hex under "UDKA" and "UDKB" and derives temporary "PDKA" and "PDKB"
 * halves by XOR-masking them with a SHA-1 keystream from XorMask. process derives the temporary
 * halves, runs an OtpBase over the request and then removes them. deriveKey replaces the stored
 * halves by way of the temporary ones. All methods read and write the same store.
 */
package unnamed;

import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public class SessionKeyDeriver extends OtpOperationBase {
    private SecretStore store;

    public SessionKeyDeriver(SecretStore store) {
        super(store);
        this.store = store;
    }

    /**
     * The temporary halves are removed only after execute returns normally; if it throws
     * OTPException they stay in the store.
     */
    public String process(byte[] seed, Hashtable requestData) throws OTPException {
        derivePdk(seed);
        OtpBase base = new OtpBase(store);
        String result = base.execute(requestData);
        store.remove("PDKA");
        store.remove("PDKB");
        return result;
    }

    /**
     * Masking XORs with a keystream, so the new UDKA is the old UDKA masked first with seed and
     * then with keyData.
     */
    public final void deriveKey(byte[] seed, byte[] keyData) {
        derivePdk(seed);

        byte[] pdkA = HexUtil.fromHex(store.get("PDKA"));
        byte[] pdkB = HexUtil.fromHex(store.get("PDKB"));

        byte[] updatedA = XorMask.xorMask(pdkA, keyData);
        byte[] updatedB = XorMask.xorMask(pdkB, keyData);

        store.put("UDKA", HexUtil.toHex(updatedA));
        store.put("UDKB", HexUtil.toHex(updatedB));

        store.remove("PDKA");
        store.remove("PDKB");
    }

    /**
     * Needs "UDKA" and "UDKB" in the store; the PDK entries it writes stay there until a caller
     * removes them.
     */
    public final void derivePdk(byte[] mask) {
        byte[] udkA = HexUtil.fromHex(store.get("UDKA"));
        byte[] udkB = HexUtil.fromHex(store.get("UDKB"));

        byte[] pdkA = XorMask.xorMask(udkA, mask);
        byte[] pdkB = XorMask.xorMask(udkB, mask);

        store.put("PDKA", HexUtil.toHex(pdkA));
        store.put("PDKB", HexUtil.toHex(pdkB));
    }

    /**
     * Re-masks the stored halves in place; calling it twice with the same mask restores the
     * original values.
     */
    public final void updateKey(byte[] mask) {
        byte[] udkA = HexUtil.fromHex(store.get("UDKA"));
        byte[] udkB = HexUtil.fromHex(store.get("UDKB"));

        byte[] updatedA = XorMask.xorMask(udkA, mask);
        byte[] updatedB = XorMask.xorMask(udkB, mask);

        store.put("UDKA", HexUtil.toHex(updatedA));
        store.put("UDKB", HexUtil.toHex(updatedB));
    }

    /**
     * Returns the stored hex strings in the order [UDKA, UDKB].
     */
    public final String[] getKeys() {
        String[] keys = new String[2];
        keys[0] = store.get("UDKA");
        keys[1] = store.get("UDKB");
        return keys;
    }
}
