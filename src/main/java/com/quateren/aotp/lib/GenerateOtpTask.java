/*
 * Produces a one-time passcode for one stored account. run checks the account id, loads the
 * account and rejects it once expiryTime has passed, picks the PIN bytes, then unlocks the
 * account's card through manager.locking, runs the typed OTP operation and relocks in a finally
 * block. Afterwards it records the use, saves the account and leaves the request parameters in
 * params for the caller.
 */
package com.quateren.aotp.lib;

import java.util.Date;
import java.util.Hashtable;

import unnamed.OTP_ParameterMap;
import unnamed.OtpOperationBase;
import unnamed.OtpParser;

final class GenerateOtpTask extends ParamsJob {

    public final Object run()
        throws Exception
    {
        if(accountId == null)
            throw OtpManager.err(Err.E_WRONG_ACCOUNT);
        Account account = manager.storage.loadAccount(accountId);
        if(account == null)
            throw OtpManager.err(Err.E_WRONG_ACCOUNT);
        if(account.expiryTime - (new Date()).getTime() < 0L)
            throw OtpManager.err(Err.E_PROC_EXPIRED);
        byte pinBytes[];
        // An account with a minimum PIN length of zero uses DEFAULT_PIN, so any pin passed in is
        // ignored.
        if(account.getMinPINLength() == 0)
        {
            pinBytes = OtpManager.toBytes(OtpManager.DEFAULT_PIN.toCharArray());
        } else
        {
            if(pin == null || !OtpManager.validArr(pin.toCharArray()))
                throw OtpManager.err(Err.E_WRONG_PIN);
            pinBytes = OtpManager.toBytes(pin.toCharArray());
        }
        OTP_ParameterMap card = account.card;
        manager.locking.applyLock(card);
        Hashtable requestParams = params == null ? new Hashtable() : params;
        // For TOTP accounts the stored DLTA attribute is added to the parameters; any exception
        // there is swallowed and generation goes on.
        if(OtpManager.TOTP.equalsIgnoreCase(account.algo))
            try
            {
                requestParams.put("DLTA", account.getAttribute("DLTA"));
            }
            catch(Exception exception) { }
        String passcode;
        try
        {
            OtpOperationBase operation = OtpParser.toTypedOtp(card);
            passcode = operation.process(pinBytes, requestParams);
        }
        finally
        {
            manager.locking.relock(card);
        }
        account.lastUsed = System.currentTimeMillis();
        account.uses++;
        manager.storage.saveAccount(account);
        params = requestParams;
        return passcode;
    }

    GenerateOtpTask(OtpManager manager, String accountId, String pin)
    {
        this.manager = manager;
        this.accountId = accountId;
        this.pin = pin;
    }

    private final String accountId;
    private final String pin;
    private final OtpManager manager;
}
