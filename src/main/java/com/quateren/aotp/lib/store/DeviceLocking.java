package com.quateren.aotp.lib.store;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

import java.io.UnsupportedEncodingException;

import unnamed.HexUtil;
import unnamed.Log2;
import unnamed.OTP_ProfileTable;
import unnamed.OTP_ParameterMap;
import unnamed.SecretStore;
import unnamed.XorMask;

/**
 * Applies device locking to the keys of a stored profile, using the key supplied by a
 * DeviceLock implementation of the developer's choice.
 */
public final class DeviceLocking {

	private DeviceLock deviceLock = new ProxyDeviceLock();
	
	/**
	 * Dependency injection for the developer-supplied implementation.
	 * 
	 * @param deviceLock The implementation of the DeviceLock.
	 */
	public final void setDeviceLock(DeviceLock deviceLock) {
		this.deviceLock = deviceLock;
	}

	/**
	 * Masks/unmasks the profile's device keys with the key of the DeviceLock.
	 */
	public final void applyLock(OTP_ParameterMap profile) throws OTPException {

		if (this.deviceLock == null) {
		    Log2.log("DeviceLocking - No DeviceLock");
		    return;
		}
		
		String key;
		try {
			key = deviceLock.getKey();
			
		} catch (Exception e) {
			throw Err.createErrorWithCause(Err.E_PROC_DEVLOCK, e);
		}
		
		if (key == null) {
			throw Err.createError(Err.E_PROC_DEVLOCK);
		}
		
		byte[] keyBytes;
        try {
            keyBytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        	throw Err.createError(Err.E_UNSUPPORTED_ENCODING);
        }
        
		if (profile instanceof OTP_ProfileTable) {
            byte[] udk = HexUtil.fromHex(profile.get("UDK_"));
            byte[] udkEnc = XorMask.xorMask(udk, keyBytes);
            profile.put("UDK_", HexUtil.toHex(udkEnc));
        }

        if (profile instanceof SecretStore) {
            byte[] udkA = HexUtil.fromHex(profile.get("UDKA"));
            byte[] udkB = HexUtil.fromHex(profile.get("UDKB"));
            byte[] udkAEnc = XorMask.xorMask(udkA, keyBytes);
            byte[] udkBEnc = XorMask.xorMask(udkB, keyBytes);
            profile.put("UDKA", HexUtil.toHex(udkAEnc));
            profile.put("UDKB", HexUtil.toHex(udkBEnc));
        }
        
        Log2.log("DeviceLocking - Locking/unlocking successful");
	}
	
	public final void relock(OTP_ParameterMap profile) throws OTPException {
	    applyLock(profile);
	}
}
