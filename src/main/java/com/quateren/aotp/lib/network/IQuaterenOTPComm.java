package com.quateren.aotp.lib.network;

import java.util.Hashtable;

/**
 * Holds the string keys and values shared between the network layer and the app callback. Changing
 * any of them changes what callers look up in the result tables.
 */
public interface IQuaterenOTPComm {
	// used in callback methods to qualify status
	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_FAILURE = "fail";
	public static final String STATUS_WARN = "warn";

	public static final String REQTYPE_PROVISION = "provisioning";
	/**
	 * The reset request type is sent under the name "softsync".
	 */
	public static final String REQTYPE_RESET = "softsync";
	public static final String REQTYPE_UPLOADKEYS = "uploadkeys";
	
	// values for callback state
	public static final String DONE = "CB_STATE_DONE";
	public static final String PINREQUIRED = "CB_STATE_PINREQUIRED";


	// keys for reponse hashtable
	public static final String REQUESTTYPE = "REQUESTTYPE";
	/**
	 * The table key "CALLBACK_STATE" holds either DONE or PINREQUIRED.
	 */
	public static final String STATE = "CALLBACK_STATE";
	public static final String ERR_CODE = "ERR_CODE";
	public static final String ERR_MSG = "ERR_MSG";
	/**
	 * This key is named PLATFORM_MSG, but its table key string is "INTERNAL_ERROR".
	 */
	public static final String PLATFORM_MSG = "INTERNAL_ERROR";
	
	// keys for response hashtable
	public static final String MINPINLENGTH = "MINPINLENGTH";
	public static final String ACCOUNTKEY = "ACCOUNT_KEY";
	public static final String XML = "XML";
	public static final String DLTA = "DLTA";
	
	
	// keys for response hashtable
	public static final String ACTCODE= "ACTIVATION_CODE";
	public static final String URL = "URL";
	public static final String ACCOUNTID = "USER_ID";

	public static final String PINVALUE = "PIN_VALUE";
	public static final String PINTYPE = "PIN_TYPE";
	
	// key for response hashtable
	public static final String CONNOBJ = "CONN_OBJEC";

	public static final String ACCOUNT = "ACCOUNT_OBJ";


	//call for provision
	public void provisionRequest(Hashtable responseparam) throws QuaterenOTPCommException;

	//call for sync
	public void syncRequest(Hashtable responseparam) throws QuaterenOTPCommException;
	
	//App specific callback method
	public void setCallback(IQuaterenAppCallback cb)throws QuaterenOTPCommException;

}
