package com.quateren.aotp.lib;

import unnamed.OTP_ParameterMap;
import unnamed.OtpOperationBase;
import unnamed.OtpParser;

// Referenced classes of package com.quateren.aotp.lib:
//            OtpJob, OtpManager

final class ResetKeysTask extends OtpJob {

    /**
     * Re-derives the card key of one account from two PIN values. The account id, the account
     * itself and both PINs are checked before any key-store update begins.
     */
    public final Object run()
        throws Exception
    {
        if(accountId == null)
            throw OtpManager.err(Err.E_WRONG_ACCOUNT);
        Account accounts = manager.storage.loadAccount(accountId);
        if(accounts == null)
            throw OtpManager.err(Err.E_WRONG_ACCOUNT);
        // Both values must pass validArr; if either fails, error 35 is thrown and nothing is
        // changed.
        boolean flag = OtpManager.validArr(key1) && OtpManager.validArr(key2);
        if(!flag)
            throw OtpManager.err(Err.E_WRONG_PIN);
        byte abyte0[] = OtpManager.toBytes(key1);
        byte abyte1[] = OtpManager.toBytes(key2);
        OTP_ParameterMap card = accounts.card;
        // applyLock and relock bracket the key derivation. If deriveKey throws, relock is
        // skipped and the account is not saved.
        manager.locking.applyLock(card);
        OtpOperationBase otpoperationbase = OtpParser.toTypedOtp(card);
        otpoperationbase.deriveKey(abyte0, abyte1);
        manager.locking.relock(card);
        manager.storage.saveAccount(accounts);
        return null;
    }

    ResetKeysTask(OtpManager otpmanager, String s, char ac[], char ac1[])
    {
        manager = otpmanager;
        accountId = s;
        key1 = ac;
        key2 = ac1;
    }

    private final String accountId;
    private final char key1[];
    private final char key2[];
    private final OtpManager manager;
}
