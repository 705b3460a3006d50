package com.quateren.aotp.lib;

import unnamed.OTP_CodedException;

/**
 * Exception class with the ability to include an error code with program exceptions in addition to the traditional String return.
 * @hide
 */
public class OTPException extends OTP_CodedException {

	/**
	 * OtpException constructor 
	 * 
	 * @param errCode, error code to be associated when throwing OtpException.
	 * @param message, the detail message.
	 * @param cause, the cause for this OtpException to wrap.
	 */
	public OTPException(int errCode, String message, Throwable cause)
	{
		// The code and cause are kept by the parent class; message is the text given by the
		// caller.
		super(errCode, message, cause);
	}
	
	

	/**
	 * Function used to get the error-code associated with the exception that is caught.
	 * 
	 * @return the error-code associated with the OtpException.
	 */
	public int getCode() {
		// Returns the code given at construction, one of the Err.E_* values when built through
		// Err.
		return super.getCode();
	}
}
