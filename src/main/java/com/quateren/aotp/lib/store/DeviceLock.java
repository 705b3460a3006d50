/*
 * Supplies the key that DeviceLocking uses to XOR-mask a stored profile's keys.
 */
package com.quateren.aotp.lib.store;

public interface DeviceLock {

	String getKey();
	
}
