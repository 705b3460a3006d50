package com.quateren.aotp.lib;

import unnamed.OTP_ParameterMap;
import unnamed.OtpOperationBase;
import unnamed.OtpParser;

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
        Account account = manager.storage.loadAccount(accountId);
        if(account == null)
            throw OtpManager.err(Err.E_WRONG_ACCOUNT);
        // Both values must pass validArr; if either fails, error 35 is thrown and nothing is
        // changed.
        if(!OtpManager.validArr(oldPin) || !OtpManager.validArr(newPin))
            throw OtpManager.err(Err.E_WRONG_PIN);
        byte oldPinBytes[] = OtpManager.toBytes(oldPin);
        byte newPinBytes[] = OtpManager.toBytes(newPin);
        OTP_ParameterMap card = account.card;
        // applyLock and relock bracket the key derivation. If deriveKey throws, relock is
        // skipped and the account is not saved.
        manager.locking.applyLock(card);
        OtpOperationBase operation = OtpParser.toTypedOtp(card);
        operation.deriveKey(oldPinBytes, newPinBytes);
        manager.locking.relock(card);
        manager.storage.saveAccount(account);
        return null;
    }

    ResetKeysTask(OtpManager manager, String accountId, char oldPin[], char newPin[])
    {
        this.manager = manager;
        this.accountId = accountId;
        this.oldPin = oldPin;
        this.newPin = newPin;
    }

    private final String accountId;
    private final char oldPin[];
    private final char newPin[];
    private final OtpManager manager;
}
