/*
 * Exposes the account and OTP operations of the library. Most public calls log, wrap their
 * arguments in a job object and pass it to runJob, which keeps OTPException codes and turns any
 * other exception into E_UNKNOWN. Jobs reach persistence and key locking through the
 * package-private storage and locking fields this object creates. resync and getRomingKeys act on
 * the account directly instead of through a job. Those two methods do their own exception mapping.
 */
package com.quateren.aotp.lib;

import com.quateren.aotp.lib.store.DeviceLock;
import com.quateren.aotp.lib.store.DeviceLocking;
import com.quateren.aotp.lib.store.Store;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import unnamed.Log2;
import unnamed.OTP_TextEncoder;
import unnamed.OtpOperationBase;
import unnamed.OtpParser;

public abstract class OtpManager
{
  static final String DEFAULT_PIN = "7356278";
  public static final String HOTP = "hotp";
  public static final String TOTP = "totp";
  public static final String EMV = "emv";
  public static final String CAP = "mc";
  public static final String DPA = "visa";
  public static final String ROAM = "roam";
  public static final String M_1 = "sign";
  public static final String M_2 = "identify";
  public static final String M_3 = "respond";
  public static final String M_2_TDS = "tds";
  public static final String P_TIME = "time";
  public static final String P_VALUE = "atvalue";
  public static final String P_MODE = "mode";
  public static final String P_DATA = "data";
  public static final String P_UN = "challenge";
  public static final String P_AA = "amount";
  public static final String P_TRCC = "currency";
  public static final String A_TIMELEFT = "TIMELEFT";
  /**
   * These are package-private so jobs given this manager can reach the store and lock helpers.
   */
  AccountStorage storage;
  DeviceLocking locking;

  public OtpManager() {
    log("Constructing...");
    storage = new AccountStorage();
    locking = new DeviceLocking();
  }

  public static String getVersion() {
    return "2.2.3";
  }

  /**
   * Null PINs stay null; other strings are copied into char arrays before the job runs.
   */
  public Account provisionAccount(String otpUri, String provUrl, String lockPin, String pin)
      throws OTPException {
    char[] lpin2 = null, pin2 = null;
    if (lockPin != null) {
      lpin2 = lockPin.toCharArray();
    }
    if (pin != null) {
      pin2 = pin.toCharArray();
    }
    return provisionAccount(otpUri, provUrl, lpin2, pin2);
  }

  private Account provisionAccount(String otpUri, String provUrl, char[] lockPin, char[] pin)
      throws OTPException {
    log("Provisioning Account...");
    return (Account) runJob(new ProvisionJob(this, pin, provUrl, otpUri, lockPin));
  }

  public void saveAccount(Account account) throws OTPException {
    log("Saving account..." + (account == null ? "null" : account.getId()));
    runJob(new SaveAccountTask(this, account));
  }

  public void deleteAccount(String accountName) throws OTPException {
    log("Deleting account..." + accountName);
    runJob(new DeleteAccountJob(this, accountName));
  }

  public Account getAccount(String accountName) throws OTPException {
    log("Getting account..." + accountName);
    return (Account) runJob(new GetAccountJob(this, accountName));
  }

  public Account[] getAllAccounts() throws OTPException {
    log("Getting all accounts...");
    return (Account[]) runJob(new AllAccountsTask(this));
  }

  public Account[] getAllAccounts(String namespace) throws OTPException {
    log("Getting all accounts for namespace..." + namespace);
    return (Account[]) runJob(new AccountsByHostTask(this, namespace));
  }

  public String generateOTP(String accountName, String type, Hashtable extra) throws OTPException {
    log("Generating OTP for..." + accountName);
    GenerateOtpTask task = new GenerateOtpTask(this, accountName, type);
    // The caller's table becomes the task's params before runJob calls it, and it may be null.
    task.params = extra;
    return (String) runJob(task);
  }

  public void resync(Account account, String correction) throws OTPException {
    resync(account, correction, null);
  }

  public void resync(Account account, String correction, String timeInMilliSeconds)
      throws OTPException {
    try {
      if (account == null) {
        throw err(Err.E_WRONG_ACCOUNT);
      }
      if (OtpManager.TOTP.equalsIgnoreCase(account.algo)) {
        // The time argument is read as seconds and scaled to milliseconds; without it the current
        // clock in milliseconds is used.
        long time = timeInMilliSeconds == null ? System.currentTimeMillis()
            : Long.parseLong(timeInMilliSeconds) * 1000;
        try {
          // Example: correction "1000" with time "990" stores DLTA = 1000000 - 990000 = 10000, the
          // offset in milliseconds; a non-numeric correction becomes E_WRONG_KEY.
          account.setAttribute("DLTA",
              "" + (Long.parseLong(correction) * 1000 - time));
        } catch (Exception e) {
          throw Err.createError(Err.E_WRONG_KEY);
        }
      } else if (OtpManager.HOTP.equalsIgnoreCase(account.algo)) {
        // The counter is left-padded to exactly 16 characters: "42" becomes "0000000000000042",
        // while a longer value keeps only its last 16 characters.
        String temp = "0000000000000000" + correction;
        temp = temp.substring(temp.length() - "0000000000000000".length());
        account.card.put("CTR_", temp);
      }
      // An account whose algorithm is neither TOTP nor HOTP reaches this save unchanged.
      storage.saveAccount(account);
    } catch (Exception e) {
      // OTPExceptions keep their code; anything else, such as a non-numeric time argument, becomes
      // E_UNKNOWN.
      if (e instanceof OTPException) {
        throw (OTPException) e;
      }
      e.printStackTrace();
      throw err(Err.E_UNKNOWN);
    }
  }

  public String getRomingKeys(Account account) throws OTPException {
    try {
      if (account == null) {
        throw err(Err.E_WRONG_ACCOUNT);
      }
      // applyLock and relock bracket the key read on account.card, and relock runs whether or not
      // the keys could be read.
      locking.applyLock(account.card);
      StringBuffer buff = new StringBuffer("<keys>");
      String[] keys = null;
      try {
        // Failures from parsing or getKeys are swallowed, so the result can be just
        // "<keys></keys>".
        OtpOperationBase op = OtpParser.toTypedOtp(account.card);
        keys = op.getKeys();
        if (keys != null) {
          // Keys are numbered from 1, so two keys give
          // "<keys><key1>a</key1><key2>b</key2></keys>".
          for (int i = 1; i <= keys.length; i++) {
            String key = "key" + i;
            buff
                .append(
                    "<" + key + ">")
                .append(keys[i - 1])
                .append("</" + key + ">");
          }
        }
      } catch (Exception e) {
      }
      buff.append("</keys>");
      locking.relock(account.card);
      return buff.toString();
    } catch (Exception e) {
      if (e instanceof OTPException) {
        throw (OTPException) e;
      }
      e.printStackTrace();
      throw err(Err.E_UNKNOWN);
    }
  }

  public void setStore(Store store) {
    log("Setting store...");
    storage.setStore(store);
  }

  public void setDeviceLock(DeviceLock lock) {
    log("Setting device lock...");
    locking.setDeviceLock(lock);
  }

  public void resetPin(String accountName, String oldRl, String newRl) throws OTPException {
    // Null or whitespace-only PINs are refused as E_WRONG_PIN before any job is built.
    if (!validStr(oldRl) || !validStr(newRl)) {
      throw err(Err.E_WRONG_PIN);
    }
    resetPin(accountName, oldRl.toCharArray(), newRl.toCharArray());
  }

  private void resetPin(String accountName, char[] oldRl, char[] newRl) throws OTPException {
    log("Resetting pin for..." + accountName);
    runJob(new ResetKeysTask(this, accountName, oldRl, newRl));
  }

  /**
   * Every job-based call funnels through here: an OTPException passes through unchanged, and any
   * other exception becomes E_UNKNOWN with the original kept as its cause.
   */
  private Object runJob(OtpJob job) throws OTPException {
    try {
      return job.run();
    } catch (OTPException e) {
      throw e;
    } catch (Exception e) {
      throw Err.createErrorWithCause(Err.E_UNKNOWN, e);
    }
  }

  static boolean validArr(char[] arr) {
    if (arr == null || arr.length == 0) {
      return false;
    }
    return true;
  }

  static boolean validStr(String str) {
    // The length is taken after trim, so a whitespace-only string counts as missing.
    if (str == null || str.trim().length() == 0) {
      return false;
    }
    return true;
  }

  private static void log(String body) {
    Log2.log("Lib - " + body);
  }

  static OTPException err(int code) {
    return Err.createError(code);
  }

  private static String ignoreCase(String str) {
    if (str == null) {
      return null;
    }
    return str.toLowerCase();
  }

  static byte[] toBytes(char[] arr) throws OTPException {
    try {
      // The characters are encoded as UTF-8, and an encoder that rejects that charset is reported
      // as E_UNSUPPORTED_ENCODING.
      return OTP_TextEncoder.forCharset("UTF-8").encode(arr);
    } catch (UnsupportedEncodingException e) {
      throw Err.createErrorWithCause(Err.E_UNSUPPORTED_ENCODING, e);
    }
  }
}
