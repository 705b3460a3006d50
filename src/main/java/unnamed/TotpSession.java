/*
 * Computes a time-based passcode: it first calls the inherited derivePdk, then runs TimeStepOtp on
 * the shared settings.
 */
package unnamed;

import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public final class TotpSession extends KeyManager {
    private StringSettings settings;

    public TotpSession(StringSettings anOtp) {

        super(anOtp);
        settings = anOtp;

    }
    
    public final String process(byte[] key, Hashtable aContext) throws OTPException {
        derivePdk(key);
        TimeStepOtp otp = new TimeStepOtp(settings);
        String passcode =  otp.calculate(aContext);
        // Dropped once the passcode is computed, so the entry is not left in the settings.
        settings.remove("PDK_"); 
        return passcode;
    }
    
    
}
