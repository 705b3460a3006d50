/*
 * Default DeviceLock of DeviceLocking; getKey always throws a RuntimeException, which applyLock
 * reports as E_PROC_DEVLOCK.
 */
package com.quateren.aotp.lib.store;

public class ProxyDeviceLock implements DeviceLock {

	private static String message = "ProxyDeviceLock: Unsupported method";
	
	@Override
	public String getKey() {
		throw err();
	}
	
	private static RuntimeException err() {
		return new RuntimeException(message);
	}
}
