package com.quateren.aotp.lib.store;

import android.content.Context;
import android.provider.Settings;

/**
 * DeviceLock whose key is the device's Settings.Secure.ANDROID_ID, or the string
 * 'emulator' when no ID is available.
 */
public class SystemDeviceLock extends ProxyDeviceLock {

	private String deviceId = null;
	
	public SystemDeviceLock(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if (deviceId == null) {
			deviceId = "emulator";
		}
	}
	
	/**
	 * Returns the device-specific key.
	 */
	@Override
	public String getKey() {
		return deviceId;
	}
}
