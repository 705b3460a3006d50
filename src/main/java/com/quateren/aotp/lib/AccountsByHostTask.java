package com.quateren.aotp.lib;

import java.util.Vector;

// Referenced classes of package com.quateren.aotp.lib:
//            OtpJob, OtpManager

final class AccountsByHostTask extends OtpJob {


    /**
     * Returns a new array holding only the stored accounts whose host rule admits host, in store
     * order. An empty store gives an empty array, never null.
     */
    public final Object run()
        throws Exception
    {
        // This check runs before the null test below, so a null host reaches the loop only if
        // validStr accepts null.
        if(!OtpManager.validStr(host))
            throw Err.createError(Err.E_WRONG_URL);
        Account aaccount[] = manager.storage.loadAccounts();
        Vector vector = new Vector();
        for(int i = 0; i < aaccount.length; i++)
        {
            // A null host matches every account, which makes this the same as listing them all.
            boolean flag = host == null || aaccount[i].allowHost(host);
            if(!flag)
                continue;
            vector.addElement(aaccount[i]);
        }

        Account aaccount1[] = new Account[vector.size()];
        for(int j = 0; j < aaccount1.length; j++)
            aaccount1[j] = (Account)vector.elementAt(j);

        return aaccount1;
    }

    AccountsByHostTask(OtpManager otpmanager, String s1)
    {
        manager = otpmanager;
        host = s1;
    }

    private final String host;
    private final OtpManager manager;
}
