/*
 * Job whose run returns the full account array loaded from the manager's storage, unfiltered.
 */
package com.quateren.aotp.lib;

final class AllAccountsTask extends OtpJob {

    public final Object run()
        throws Exception
    {
        return manager.storage.loadAccounts();
    }

    AllAccountsTask(OtpManager manager)
    {
        this.manager = manager;
    }

    private final OtpManager manager;
}
