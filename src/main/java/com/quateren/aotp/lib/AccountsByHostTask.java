package com.quateren.aotp.lib;

import java.util.Vector;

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
        Account accounts[] = manager.storage.loadAccounts();
        Vector matches = new Vector();
        for(int i = 0; i < accounts.length; i++)
        {
            // A null host matches every account, which makes this the same as listing them all.
            if(host != null && !accounts[i].allowHost(host))
                continue;
            matches.addElement(accounts[i]);
        }

        Account result[] = new Account[matches.size()];
        for(int j = 0; j < result.length; j++)
            result[j] = (Account)matches.elementAt(j);

        return result;
    }

    AccountsByHostTask(OtpManager manager, String host)
    {
        this.manager = manager;
        this.host = host;
    }

    private final String host;
    private final OtpManager manager;
}
