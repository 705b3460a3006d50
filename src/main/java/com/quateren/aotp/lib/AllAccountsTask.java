package com.quateren.aotp.lib;

// Referenced classes of package com.quateren.aotp.lib:
//            OtpJob, OtpManager

final class AllAccountsTask extends OtpJob {

    /**
     * Returns whatever the account store returns. No host filter is applied and no copy is made
     * here.
     */
    public final Object run()
        throws Exception
    {
        return manager.storage.loadAccounts();
    }

    AllAccountsTask(OtpManager otpmanager)
    {
        manager = otpmanager;
    }

    private final OtpManager manager;
}
