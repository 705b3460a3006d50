/*
 * Checked exception carrying a numeric error code, an optional cause and a raw message alongside
 * the normal message. The create factories build one either from any exception, always with
 * E_UNKNOWN, or from a library error code through Err.createError.
 */
package com.quateren.aotp.lib.network;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

public class QuaterenOTPCommException extends Exception {

    public QuaterenOTPCommException(int code, String message, Throwable cause)
    {
        super(message);
        rawMessage = "";
        this.code = code;
        this.cause = cause;
    }

    public QuaterenOTPCommException(int code, String message, String rawMessage, Throwable cause)
    {
        super(message);
        this.code = code;
        this.cause = cause;
        // A null rawMessage becomes ""; the other constructor also stores "", so rawMessage is
        // never null.
        if(rawMessage == null) rawMessage = "";
        this.rawMessage = rawMessage;
    }

    public static QuaterenOTPCommException create(Exception exception, String message)
    {
        return new QuaterenOTPCommException(Err.E_UNKNOWN, message, exception);
    }

    /**
     * Copies the code and message from the library error for code, and sets no cause.
     */
    public static QuaterenOTPCommException create(int code)
    {
        OTPException error = Err.createError(code);
        return new QuaterenOTPCommException(error.getCode(), error.getMessage(), null);
    }

    public int getCode()
    {
        return code;
    }

    /**
     * super only ever receives the message, so this override is how callers reach the stored
     * cause.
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
