package com.quateren.aotp.lib;

import java.util.Hashtable;

/**
 * Error codes and messages, and factory methods for OTPException.
 */

public class Err {

	/** An unknown error has occurred. */
	public static final int E_UNKNOWN = 1;

	/** general network error. */
	public static final int E_NETWORK = 20;	

	/** network operation timed out. */
	public static final int E_TIMEOUT = 21;	

	/** illegal message from server. */
	public static final int E_SERVER_MSG = 22;	

	/** Invalid Activation Code Received from Server. */
	public static final int E_INVALID_ACTIVATIONCODE = 23;	

	/** Invalid Callback. */
	public static final int E_INVALID_CALLBACK = 24;	


	/** Error in writing to the store. */
	public static final int E_STORE_WRITE = 11;

	/** Error in reading the store. */
	public static final int E_STORE_READ = 12;

	/** Error in deleting from the store. */
	public static final int E_STORE_DELETE = 13;

	/** Error in accessing the store. */
	public static final int E_STORE_ACCESS = 14;	

	/** wrong URL or namespace. */
	public static final int E_WRONG_URL = 31;

	/** account does not have valid XML representation. */
	public static final int E_WRONG_XML = 32;

	/** account does not have valid id field that can be used to identify this object. */
	public static final int E_WRONG_ID = 33;

	/** invalid account. */
	public static final int E_WRONG_ACCOUNT = 34;

	/** invalid PIN. */
	public static final int E_WRONG_PIN = 35;

	/** invalid passcode algorithm. */
	public static final int E_WRONG_ALGO = 36;

	/** wrong or missing card string */
	public static final int E_WRONG_CS = 37;

	/** wrong key. */
	public static final int E_WRONG_KEY = 38;
	
	/** wrong connection object. */
	public static final int E_WRONG_CONNECTION_OBJ = 39;	

	/** device locking failed. */
	public static final int E_PROC_DEVLOCK = 41;	

	/** server returned error. */
	public static final int E_PROC_SERVER = 42;	

	/** Error in processing the account XML. */
	public static final int E_PROC_XML = 43;	

	/** Account expired. */
	public static final int E_PROC_EXPIRED = 44;	

	/** UTF-8 encoding not supported. */
	public static final int E_UNSUPPORTED_ENCODING = 45;

	/** TOTP time invalid. */
	public static final int E_TOTP_TIME = 51;

	/** Mode not supported by CAP. */
	public static final int E_CAP_MODE = 52;

	/** mode requires AA, but it is missing or invalid. */
	public static final int E_CAP_AA = 53;	

	/** mode required TDS, but it is missing, wrong size, or has a wrong length for part of the data. */
	public static final int E_CAP_TDS = 54;

	/** mode required TRCC, but it is missing or invalid. */
	public static final int E_CAP_TRCC = 55;	

	/** mode required UN, but it is missing or invalid. */
	public static final int E_CAP_UN = 56;

	/** Missing or wrong length ATC */
	public static final int E_CAP_ATC = 71;

	/** Missing or wrong length AIP */
	private static final int E_CAP_AIP = 72;

	/** Missing or wrong length CID */
	private static final int E_CAP_CID = 73;

	/** missing or wrong length CMK */
	private static final int E_CAP_CMK = 74;

	/** missing or wrong length IAD */
	private static final int E_CAP_IAD = 75;

	/** missing or wrong length IAF */
	private static final int E_CAP_IAF = 76;

	/** missing or wrong length IPB */
	private static final int E_CAP_IPB = 77;

	/** missing or wrong length PAN */
	private static final int E_CAP_PAN = 78;

	/** missing or wrong length PSN */
	private static final int E_CAP_PSN = 79;


	/** missing or wrong length AO */
	private static final int E_CAP_AO = 81;

	/** missing or wrong length CVR */
	private static final int E_CAP_CVR = 82;

	/** missing or wrong length TD */
	private static final int E_CAP_TD = 83;

	/** missing or wrong length TECC */
	private static final int E_CAP_TECC = 84;

	/** missing or wrong length TT */
	private static final int E_CAP_TT = 85;

	/** missing or wrong length TVR */
	private static final int E_CAP_TVR = 86;




	/**
	 * Messages are looked up by code through map; a code with no entry gets S_UNKNOWN.
	 */
	private static final String S_UNKNOWN="An internal error has occurred";
	private static final String S_STORE_WRITE="Error writing account";
	private static final String S_STORE_READ="Error reading account";
	private static final String S_STORE_DELETE="Error deleting account";
	private static final String S_STORE_ACCESS="Error accessing storage";
	private static final String S_BAD_NS="Invalid namespace";
	private static final String S_BAD_XML="Invalid XML";
	private static final String S_BAD_ID="Invalid account identifier";
	private static final String S_BAD_ACCOUNT="Invalid account";
	private static final String S_BAD_PIN="Invalid PIN";
	private static final String S_BAD_ALGO="Invalid passcode algorithm";
	private static final String S_BAD_CS="Invalid card string";
	private static final String S_BAD_ATTR="Invalid attribute";
	private static final String S_BAD_CONNOBJ="Invalid connection object";
	private static final String S_PROC_DEVLOCK="Error processing device locking";
	private static final String S_PROC_SERVER="The server threw an error";
	private static final String S_PROC_XML="Error processing account XML";
	private static final String S_PROC_EXPIRED="Account has expired";
	private static final String S_UNSUPPORTED_ENCODING="Error using UTF-8 encoding";
	private static final String S_TOTP_TIME="Wrong TOTP time";
	private static final String S_CAP_MODE="CAP wrong mode";
	private static final String S_CAP_AA="AA missing, wrong length";
	private static final String S_CAP_TDS="TDS missing, wrong size, wrong field length";
	private static final String S_CAP_TRCC="TRCC missing, wrong length";
	private static final String S_CAP_UN="UN missing, wrong length";
	private static final String S_CAP_AIP="AIP missing, wrong length";
	private static final String S_CAP_ATC="ATC missing, wrong length, at max value";
	private static final String S_CAP_CID="CID missing, wrong length";
	private static final String S_CAP_CMK="CMK missing, wrong length";
	private static final String S_CAP_IAD="IAD missing, wrong length";
	private static final String S_CAP_IAF="IAF missing, wrong length";
	private static final String S_CAP_IPB="IPB missing, wrong length, does not map to data";
	private static final String S_CAP_PAN="PAN missing, wrong length"; 
	private static final String S_CAP_PSN="PSN missing, wrong length";
	private static final String S_CAP_AO = "AO missing, wrong length";
	private static final String S_CAP_CVR = "CVR missing, wrong length";
	private static final String S_CAP_TD = "TD missing, wrong length";
	private static final String S_CAP_TECC = "TECC missing, wrong length";
	private static final String S_CAP_TT = "TT missing, wrong length";
	private static final String S_CAP_TVR = "TVR missing, wrong length";
	
	public static final String S_FROM_SERVER="Error in data from Server";
	public static final String S_GENERIC_NETWORK="Unexpected network error";
	public static final String S_INVALID_CALLBACK="Invalid callback";
	public static final String S_TIMEOUT="Connection timed out";
	public static final String S_INVALID_ACTIVATION_CODE="Invalid Activation Code";
	
	private static Hashtable map;
	
	static {
		// Codes are wrapped in Integer because Hashtable keys must be objects; equal values find
		// the same entry.
		map=new Hashtable();
		map.put(new Integer(E_UNKNOWN), S_UNKNOWN);
		map.put(new Integer(E_STORE_WRITE), S_STORE_WRITE);
		map.put(new Integer(E_STORE_READ), S_STORE_READ);
		map.put(new Integer(E_STORE_DELETE), S_STORE_DELETE);
		map.put(new Integer(E_STORE_ACCESS), S_STORE_ACCESS);		
		map.put(new Integer(E_WRONG_URL), S_BAD_NS);
		map.put(new Integer(E_WRONG_XML), S_BAD_XML);
		map.put(new Integer(E_WRONG_ID), S_BAD_ID);
		map.put(new Integer(E_WRONG_ACCOUNT), S_BAD_ACCOUNT);
		map.put(new Integer(E_WRONG_PIN), S_BAD_PIN);
		map.put(new Integer(E_WRONG_ALGO), S_BAD_ALGO);
		map.put(new Integer(E_WRONG_CS), S_BAD_CS);
		map.put(new Integer(E_WRONG_KEY), S_BAD_ATTR);
		map.put(new Integer(E_WRONG_CONNECTION_OBJ), S_BAD_CONNOBJ);		
		map.put(new Integer(E_PROC_DEVLOCK), S_PROC_DEVLOCK);
		map.put(new Integer(E_PROC_SERVER), S_PROC_SERVER);
		map.put(new Integer(E_PROC_XML), S_PROC_XML);
		map.put(new Integer(E_PROC_EXPIRED), S_PROC_EXPIRED);
		map.put(new Integer(E_UNSUPPORTED_ENCODING), S_UNSUPPORTED_ENCODING);
		map.put(new Integer(E_TOTP_TIME), S_TOTP_TIME);
		
		map.put(new Integer(E_CAP_MODE), S_CAP_MODE);
		map.put(new Integer(E_CAP_AA), S_CAP_AA);
		map.put(new Integer(E_CAP_TDS), S_CAP_TDS);
		map.put(new Integer(E_CAP_TRCC), S_CAP_TRCC);
		map.put(new Integer(E_CAP_UN), S_CAP_UN);
		map.put(new Integer(E_CAP_AO), S_CAP_AO);
		map.put(new Integer(E_CAP_CVR), S_CAP_CVR);
		map.put(new Integer(E_CAP_TD), S_CAP_TD);
		map.put(new Integer(E_CAP_TECC), S_CAP_TECC);
		map.put(new Integer(E_CAP_TT), S_CAP_TT);
		map.put(new Integer(E_CAP_TVR), S_CAP_TVR);
		
		map.put(new Integer(E_CAP_AIP), S_CAP_AIP);
		map.put(new Integer(E_CAP_ATC), S_CAP_ATC);
		map.put(new Integer(E_CAP_CID), S_CAP_CID);
		map.put(new Integer(E_CAP_CMK), S_CAP_CMK);
		map.put(new Integer(E_CAP_IAD), S_CAP_IAD);
		map.put(new Integer(E_CAP_IAF), S_CAP_IAF);
		map.put(new Integer(E_CAP_IPB), S_CAP_IPB);
		map.put(new Integer(E_CAP_PAN), S_CAP_PAN);
		map.put(new Integer(E_CAP_PSN), S_CAP_PSN);
		
		map.put(new Integer(E_NETWORK), S_GENERIC_NETWORK);
		map.put(new Integer(E_TIMEOUT), S_TIMEOUT);
		map.put(new Integer(E_INVALID_CALLBACK), S_INVALID_CALLBACK);
		map.put(new Integer(E_SERVER_MSG), S_FROM_SERVER);
		map.put(new Integer(E_INVALID_ACTIVATIONCODE), S_INVALID_ACTIVATION_CODE);

	}	
	
	/**
	 * Accepts an error code and creates an exception with the matching message.
	 * @param error
	 * @return The Exception generated from the specified error code
	 */
	public static OTPException createError(int error) {
		// The message comes from the code table, so callers only pass the code.
		return createErrorWithMessage(error, lookupMessage(error)); 
	}
	
	
	/**
	 * Accepts an integer and a message and generates an OTPException
	 * @param error
	 * @param message
	 * @return The Exception generated from the specified error and message string
	 */
	public static OTPException createErrorWithMessage(int error, String message) {
		// No cause is attached; use createErrorWithCause to keep the underlying exception.
		return new OTPException(error, message, null);
	}
	
	
	/**
	 * Accepts an error and the exception that caused it.
	 * @param error
	 * @param t
	 * @return The Exception generated from the specified error and cause
	 */
	public static OTPException createErrorWithCause(int error, Throwable t)
	{
		return new OTPException(error, lookupMessage(error), t);
	}


	private static String lookupMessage(int error) {
		// Unmapped codes fall back to the generic message rather than returning null.
		Object o=map.get(new Integer(error));
		if (o == null)
			return S_UNKNOWN;
		else
			return o.toString();
	}
}
