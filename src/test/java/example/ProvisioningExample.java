/*
 * Walks an app through provisioning, one passcode and a clock sync against a running server. It
 * waits up to 30 seconds for each callback and prints what comes back. The callback adds the
 * status to the table it was given and queues that table, so the same table can be reused for the
 * PIN round. URL, user and activation code come from system properties, falling back to localhost
 * and the user tom.
 */
package example;

import com.quateren.aotp.lib.Account;
import com.quateren.aotp.lib.OTP;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, run against the server at -Dotp.url (see README): provision a user of
 * stubs/users.txt, give the PIN the server asks for, make a passcode and sync the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningExample {
  @Test
  public void run() throws Exception {
    final LinkedBlockingQueue results = new LinkedBlockingQueue();
    OTP otp = new OTP(RuntimeEnvironment.getApplication());
    otp.setCallback((status, table) -> {
      table.put("STATUS", status);
      results.add(table);
    });

    Hashtable request = new Hashtable();
    request.put("URL", System.getProperty("otp.url", "http://localhost:8080/otp/cprov"));
    request.put("USER_ID", System.getProperty("otp.user", "tom"));
    request.put("ACTIVATION_CODE", System.getProperty("otp.code", "TOM-2222"));
    otp.provisionRequest(request);
    Hashtable result = (Hashtable) results.poll(30, TimeUnit.SECONDS);
    System.out.println("provisioning: " + result.get("STATUS") + " " + result.get("CALLBACK_STATE"));
    // The PIN round runs only when the server asks for a PIN; either way the last table read must
    // hold ACCOUNT_KEY.
    if ("CB_STATE_PINREQUIRED".equals(result.get("CALLBACK_STATE"))) {
      result.put("REQUESTTYPE", "provisioning");
      result.put("PIN_VALUE", new StringBuffer("1234"));
      otp.provisionRequest(result);
      result = (Hashtable) results.poll(30, TimeUnit.SECONDS);
      System.out.println("PIN step: " + result.get("STATUS") + " " + result.get("CALLBACK_STATE"));
    }
    Account account = otp.getAccount((String) result.get("ACCOUNT_KEY"));
    System.out.println("account: " + account.getId());
    System.out.println("passcode: " + otp.generateOTP(account.getId(), "1234", new Hashtable()));

    Hashtable sync = new Hashtable();
    sync.put("ACCOUNT_OBJ", account);
    otp.syncRequest(sync);
    result = (Hashtable) results.poll(30, TimeUnit.SECONDS);
    // A failed sync carries ERR_MSG; a successful one is shown as the DLTA the stored account now
    // holds.
    System.out.println("sync: " + result.get("STATUS") + ", " + (result.containsKey("ERR_MSG")
        ? result.get("ERR_MSG") : "clock delta " + otp.getAccount(account.getId()).getAttribute("DLTA") + " ms"));
    otp.close();
  }
}
