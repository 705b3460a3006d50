package com.quateren.aotp.lib.network;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

/**
 * Carries a numeric error code and an optional raw server message along with the usual message and
 * cause.
 */
public class QuaterenOTPCommException extends Exception {

    public QuaterenOTPCommException(int i, String s, Throwable throwable)
    {
        super(s);
        code = 0;
        rawMessage = "";
        code = i;
        cause = throwable;
    }

    public QuaterenOTPCommException(int i, String s, String s1, Throwable throwable)
    {
        super(s);
        code = 0;
        rawMessage = "";
        code = i;
        cause = throwable;
        // A null raw message is stored as an empty string, so getRawMessage never returns null
        // from this path.
        if(s1 == null) s1 = "";
        rawMessage = s1;
    }

    public static QuaterenOTPCommException create(Exception exception, String s)
    {
        return new QuaterenOTPCommException(Err.E_UNKNOWN, s, exception);
    }

    /**
     * Copies the code and message from the library error for i, and sets no cause.
     */
    public static QuaterenOTPCommException create(int i)
    {
        OTPException otpexception = Err.createError(i);
        return new QuaterenOTPCommException(otpexception.getCode(), otpexception.getMessage(), null);
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Returns the cause kept in this class's own field, which is separate from any cause set on
     * the superclass.
     */
    public Throwable getCause()
    {
        return cause;
    }

    public String getRawMessage()
    {
        return rawMessage != null ? rawMessage : "";
    }

    private int code;
    private Throwable cause;
    private String rawMessage;
}
