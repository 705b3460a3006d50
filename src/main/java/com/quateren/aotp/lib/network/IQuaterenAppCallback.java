package com.quateren.aotp.lib.network;

import java.util.Hashtable;

/**
 * Called with a status string and a table of results, using the keys defined in IQuaterenOTPComm.
 */
public interface IQuaterenAppCallback {
    public abstract void callback(String s, Hashtable hashtable);
}
