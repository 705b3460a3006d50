package com.quateren.aotp.lib;

import java.util.Date;
import java.util.Hashtable;

import unnamed.OTP_ParameterMap;
import unnamed.OtpOperationBase;
import unnamed.OtpParser;

// Referenced classes of package com.quateren.aotp.lib:
//            ParamsJob, OtpManager, Account

final class GenerateOtpTask extends ParamsJob {

    /**
     * Produces an OTP for one account. It also records the use by updating lastUsed and uses and
     * saving the account.
     */
    public final Object run()
        throws Exception
    {
        if(accountId == null)
            throw OtpManager.err(Err.E_WRONG_ACCOUNT);
        Account account = manager.storage.loadAccount(accountId);
        if(account == null)
            throw OtpManager.err(Err.E_WRONG_ACCOUNT);
        // If expiryTime is already in the past, the difference is negative and error 44 is thrown
        // before any PIN check.
        long l1 = account.expiryTime - (new Date()).getTime();
        if(l1 < 0L)
            throw OtpManager.err(Err.E_PROC_EXPIRED);
        byte abyte0[];
        // A minimum PIN length of zero means no PIN is asked for, and a fixed built-in value is
        // used in its place.
        if(account.getMinPINLength() == 0)
        {
            abyte0 = OtpManager.toBytes(OtpManager.DEFAULT_PIN.toCharArray());
        } else
        {
            boolean flag1 = pin != null && OtpManager.validArr(pin.toCharArray());
            if(!flag1)
                throw OtpManager.err(Err.E_WRONG_PIN);
            abyte0 = OtpManager.toBytes(pin.toCharArray());
        }
        OTP_ParameterMap card = account.card;
        manager.locking.applyLock(card);
        // When params is null, a fresh table is used. That table is then stored back into params
        // at the end, so the caller can read any entries process added.
        Hashtable hashtable = params == null ? new Hashtable() : params;
        if("totp".equalsIgnoreCase(account.algo))
            try
            {
                // The DLTA attribute is copied only for totp accounts. Any failure while reading
                // or putting it is ignored, so the OTP is still generated without it.
                hashtable.put("DLTA", account.getAttribute("DLTA"));
            }
            catch(Exception exception) { }
        String s;
        try
        {
            OtpOperationBase otpoperationbase = OtpParser.toTypedOtp(card);
            s = otpoperationbase.process(abyte0, hashtable);
        }
        finally
        {
            manager.locking.relock(card);
        }
        account.lastUsed = System.currentTimeMillis();
        account.uses++;
        manager.storage.saveAccount(account);
        params = hashtable;
        return s;
    }

    GenerateOtpTask(OtpManager otpmanager, String s, String s1)
    {
        manager = otpmanager;
        accountId = s;
        pin = s1;
    }

    private final String accountId;
    private final String pin;
    private final OtpManager manager;
}
