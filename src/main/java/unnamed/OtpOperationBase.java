/*
 * Abstract contract for operations that compute a code from context bytes and parameters, and that
 * derive, update and expose keys. The constructor ignores the store, so subclasses keep their own
 * reference.
 */
package unnamed;

import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public abstract class OtpOperationBase {
    public OtpOperationBase(OTP_ParameterMap store) {
    }

    public abstract String process( byte[] contextData, Hashtable param)
            throws OTPException;

    public abstract void deriveKey( byte[] random, byte[] totalPadding);

    public abstract void updateKey( byte[] totalPadding);

    public abstract String[] getKeys();
}
