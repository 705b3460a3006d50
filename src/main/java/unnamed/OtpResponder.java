/*
 * Computes a response code: it derives session keys from sessionKey into the shared store, runs
 * OtpVariant over the parameters, and then removes PDKA and PDKB.
 */
package unnamed;

import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public final class OtpResponder extends OtpAuthenticator {
    private DefaultSecretStore store;

    public OtpResponder(DefaultSecretStore store) {
        super(store);
        this.store = store;
    }

    public final String process(byte[] sessionKey, Hashtable params) throws OTPException {
        derivePdk(sessionKey);
        // derivePdk has to run first, because OtpVariant reads PDKA and PDKB from the store in its
        // constructor.
        String rv = (new OtpVariant(this.store)).execute(params);
        this.store.remove("PDKA");
        this.store.remove("PDKB");
        return rv;
    }
}
