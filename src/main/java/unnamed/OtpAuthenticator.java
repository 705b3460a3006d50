/*
 * Same flow as SessionKeyDeriver.process, except that it runs an OtpTransaction built on the
 * status-flag store instead of an OtpBase, and then removes the temporary "PDKA" and "PDKB"
 * entries.
 */
package unnamed;

import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public class OtpAuthenticator extends SessionKeyDeriver {
    private OtpStatusFlags flags;

    public OtpAuthenticator(OtpStatusFlags flags) {
        super(flags);
        this.flags = flags;
    }

    public String process(byte[] seed, Hashtable requestData) throws OTPException {
        derivePdk(seed);
        OtpTransaction transaction = new OtpTransaction(flags);
        String result = transaction.execute(requestData);
        flags.remove("PDKA");
        flags.remove("PDKB");
        return result;
    }
}
