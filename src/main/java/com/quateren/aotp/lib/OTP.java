/*
 * Android entry point that builds the manager's dependencies in its constructor: a log sink, a
 * crypto provider, a database-backed store, a device lock and a network handler that is given this
 * instance. The store is also kept in a field so that close can release it. Provisioning, sync and
 * callback registration are passed on to the network handler.
 */
package com.quateren.aotp.lib;

import android.content.Context;

import com.quateren.aotp.lib.network.QuaterenOTPCommException;
import com.quateren.aotp.lib.network.IQuaterenAppCallback;
import com.quateren.aotp.lib.network.NetworkOtpComm;
import com.quateren.aotp.lib.store.DbStore;
import com.quateren.aotp.lib.store.SystemDeviceLock;
import com.quateren.base.crypto.android.AndroidCryptoFactory;

import java.util.Hashtable;

import unnamed.CryptoProviderHolder;
import unnamed.DebugLogger;
import unnamed.Log2;

public class OTP extends OtpManager {

	/** implementation of Store Provider */
	private DbStore spi=null;

	/** network communication handler */
	private NetworkOtpComm nwHandler = null;

	/**
	 * The log sink and crypto provider are set through static calls, so building another OTP sets
	 * them again.
	 */
	public OTP (Context context){
		Log2.setSink(new DebugLogger("QuaterenOTP"));
		//Initialize the crypto provider
		CryptoProviderHolder.setProvider(new AndroidCryptoFactory());
		spi = new DbStore(context);
		setStore(spi);
		setDeviceLock(new SystemDeviceLock(context)); 
		
		//Initialize the network communication handler
		this.setCommunicationProvider(new NetworkOtpComm(this));
	}


	/**
	 * Only the database store is closed; spi is not cleared afterwards.
	 */
	public void close() {
		if(spi != null)
			spi.close();
	}

	private void setCommunicationProvider(NetworkOtpComm i){
		nwHandler = i;
	}

	public void provisionRequest(Hashtable params) throws QuaterenOTPCommException{
		// Without a communication handler, each request throws an QuaterenOTPCommException with code
		// 1.
		if(nwHandler!= null)
			nwHandler.provisionRequest(params);
		else
			throw new QuaterenOTPCommException(Err.E_UNKNOWN,"No Communication layer implementation",null);
	}

	/**
	 * Like provisionRequest, this fails with code E_UNKNOWN when no handler is set.
	 */
	public void syncRequest(Hashtable params) throws QuaterenOTPCommException {
		if(nwHandler!= null)
			nwHandler.syncRequest(params);
		else
			throw new QuaterenOTPCommException(Err.E_UNKNOWN,"No Communication layer implementation",null);
	}

	public void setCallback(IQuaterenAppCallback cb) throws QuaterenOTPCommException {
		if(nwHandler!= null)
			nwHandler.setCallback(cb);
		else
			throw new QuaterenOTPCommException(Err.E_UNKNOWN,"No Communication layer implementation",null);
	}

}
