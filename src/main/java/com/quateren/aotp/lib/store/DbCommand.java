package com.quateren.aotp.lib.store;

/**
 * Encapsulates any database-related work for use inside of the Command pattern.
 */
interface DbCommand {

	Object execute();
}
