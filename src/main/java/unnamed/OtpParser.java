/*
 * Splits delimited text into non-empty tokens and turns an OTP string into typed objects in two
 * steps. createOtp reads TYPE through an OTP_ParameterMap and builds the matching parameter
 * subclass from the same string. toTypedOtp then maps that object to its operation class using the
 * same TYPE. The type names hotp, totp, emv, mc and visa are matched case-insensitively.
 */
package unnamed;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

public class OtpParser {
    private String data;

    private String delimiter;
    /**
     * Index where the next token search starts; it only moves forward, so a parser yields each
     * token once.
     */
    private int position;

    /**
     * Constructor - specifies the delimiter
     * 
     * @param aData
     *        - String Data
     * @param aDelimiter
     *        - delimiter
     */
    public OtpParser(String aData, String aDelimiter) {
        data = aData;
        delimiter = aDelimiter;
    }

    /**
     * @return the next token from the string
     */
    public final String nextToken() {
        String token = null;
        // Empty tokens between consecutive delimiters are skipped, so "a,,b" with "," yields "a",
        // then "b", then null. If only delimiters remain, an empty string can still be returned.
        while (position < data.length() && (token == null || token.length() == 0)) {
            int delimPos = data.indexOf(delimiter, position);
            if (delimPos == -1)
                delimPos = data.length();

            token = data.substring(position, delimPos);
            position = delimPos + delimiter.length();
        }
        return token;
    }
    
    
    
    
    /**
     * Creates the OTP Object from the string representation. The type of OTP decided during parsing
     * process.
     * 
     * @param aOtp
     *        - Input OTP string
     * @return the typed OTP object
     * @throws OTPException
     *         - error
     */
    public static OTP_ParameterMap createOtp(String aOtp) throws OTPException {
        // A null string gives E_WRONG_CS; a missing or unknown TYPE gives E_WRONG_ALGO.
        if (aOtp == null)
            throw Err.createError(Err.E_WRONG_CS);

        OTP_ParameterMap holder = new OTP_ParameterMap(aOtp);
        String otpType = holder.get("TYPE");
        if (otpType == null)
            throw Err.createError(Err.E_WRONG_ALGO);

        String type = otpType.toLowerCase();
        if (type.equals("hotp"))
            return new OTP_ProfileTable(aOtp);
        else if (type.equals("totp"))
            return new StringSettings(aOtp);
        else if (type.equals("emv"))
            return new SecretStore(aOtp);
        else if (type.equals("mc"))
            return new OtpStatusFlags(aOtp);
        else if (type.equals("visa"))
            return new DefaultSecretStore(aOtp);
        else
            throw Err.createError(Err.E_WRONG_ALGO);
    }
    /**
     * Casts the map to the subclass that createOtp builds for the same TYPE; a map of any other
     * class throws ClassCastException.
     */
    public static OtpOperationBase toTypedOtp(OTP_ParameterMap anOtp) throws OTPException {
        String type = anOtp.get("TYPE");
        if (type == null) {
            throw Err.createError(Err.E_WRONG_ALGO);
        }
            type = type.toLowerCase();
           
            if (type.equals("hotp")){
                return new KeyManager((OTP_ProfileTable) anOtp);
            
            }
            
            else if (type.equals("totp")){
                return new TotpSession((StringSettings) anOtp);
            
            }
            
            else if (type.equals("emv"))
                return new SessionKeyDeriver((SecretStore) anOtp);
            else if (type.equals("mc"))
                return new OtpAuthenticator((OtpStatusFlags) anOtp);
            else if (type.equals("visa"))
                return new OtpResponder(( DefaultSecretStore) anOtp);
       
            else
                throw Err.createError(Err.E_WRONG_ALGO);
        
    }
    public OtpParser(){
        
    }
    
    
}
