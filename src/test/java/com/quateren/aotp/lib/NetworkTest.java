/*
 * Runs provisioning, key upload and clock sync over HTTP against a ProvisioningServer on a free
 * loopback port whose clock runs SKEW seconds ahead. Requests go out through provisionRequest and
 * syncRequest, and their answers arrive at the callback. The callback queues each status and
 * table, and next reads them with a timeout. Provisioning takes two rounds: the first answer asks
 * for a PIN, and the same table is sent back with REQUESTTYPE and PIN_VALUE added. Some refusals
 * are thrown at once with a code, and the server's refusals come back as fail callbacks.
 */
package com.quateren.aotp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quateren.aotp.lib.network.QuaterenOTPCommException;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import provisioning.ProvisioningServer;

/** Provisioning and sync over HTTP against the stand-in server in stubs/. */
public class NetworkTest extends OtpTestCase {
  /**
   * Seconds the server's clock runs ahead of the system clock; provisioning should store this as
   * DLTA in milliseconds.
   */
  private static final long SKEW = 90;
  private static ProvisioningServer server;
  private final LinkedBlockingQueue results = new LinkedBlockingQueue();

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system choose a free port, which getPort reads back.
    server = new ProvisioningServer(0, "stubs/users.txt", SKEW);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void setCallback() throws Exception {
    // Each callback's status and table go onto the queue so the test thread can wait for them in
    // order.
    otp.setCallback((status, table) -> results.add(new Object[] {status, table}));
  }

  private Hashtable request(String user, String code) {
    Hashtable table = new Hashtable();
    table.put("URL", "http://localhost:" + server.getPort() + "/otp/cprov");
    table.put("USER_ID", user);
    table.put("ACTIVATION_CODE", code);
    return table;
  }

  /** The next callback's table, after checking its status. */
  private Hashtable next(String status) throws Exception {
    // Waits up to 20 seconds, and null means no callback came. If the status differs, the table's
    // text becomes the failure message.
    Object[] result = (Object[]) results.poll(20, TimeUnit.SECONDS);
    assertNotNull("no callback", result);
    assertEquals(result[1].toString(), status, result[0]);
    return (Hashtable) result[1];
  }

  private Hashtable pinStep(String user, String code) throws Exception {
    // The first round answers success with state PINREQUIRED and the minimum PIN length, and its
    // table is reused for the second round.
    otp.provisionRequest(request(user, code));
    Hashtable table = next("success");
    assertEquals("CB_STATE_PINREQUIRED", table.get("CALLBACK_STATE"));
    assertEquals("4", table.get("MINPINLENGTH"));
    table.put("REQUESTTYPE", "provisioning");
    return table;
  }

  private Account provision(String user, String code, String pin) throws Exception {
    Hashtable table = pinStep(user, code);
    // The PIN goes in as a StringBuffer. ACCOUNT_KEY in the final table is the id of the stored
    // account.
    table.put("PIN_VALUE", new StringBuffer(pin));
    otp.provisionRequest(table);
    table = next("success");
    assertEquals("CB_STATE_DONE", table.get("CALLBACK_STATE"));
    return otp.getAccount((String) table.get("ACCOUNT_KEY"));
  }

  private static void refused(int code, Runnable call) {
    try {
      // The call wraps the checked exception in a RuntimeException, so the code is read from its
      // cause. fail throws an AssertionError, which this catch does not take.
      call.run();
      fail("no error " + code);
    } catch (RuntimeException e) {
      assertEquals(code, ((QuaterenOTPCommException) e.getCause()).getCode());
    }
  }

  /**
   * Adapts provisionRequest to a Runnable for refused by turning its checked exception into an
   * unchecked one.
   */
  private static Runnable provisionRequest(final OTP otp, final Hashtable table) {
    return () -> {
      try {
        otp.provisionRequest(table);
      } catch (QuaterenOTPCommException e) {
        throw new RuntimeException(e);
      }
    };
  }

  @Test
  public void provisionsWithPinUploadsKeysAndSyncs() throws Exception {
    Account account = provision("tom", "TOM-2222", "1234");
    assertEquals("tom::example::localhost", account.getId());
    // The server keeps uploaded keys only together with a passcode it accepts, so a non-null value
    // shows the upload went through.
    assertNotNull(server.uploadedKeys("tom"));
    long delta = Long.parseLong(account.getAttribute("DLTA"));
    // The server's utc is its clock, 90 s ahead, so DLTA should be near 90000 ms. The 2 s of slack
    // covers the time the requests take.
    assertTrue("DLTA " + delta, Math.abs(delta - SKEW * 1000) <= 2000);

    Hashtable sync = new Hashtable();
    sync.put("ACCOUNT_OBJ", account);
    otp.syncRequest(sync);
    assertEquals("softsync", next("success").get("REQUESTTYPE"));
    // The code is made with DLTA applied, so it falls within a step of the server's skewed clock.
    assertTrue(server.accepts("tom", otp.generateOTP(account.getId(), "1234", new Hashtable())));
    // No log line under the library's tag may contain the card string's key field name.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuaterenOTP")) {
      assertFalse("the card string is logged", item.msg.contains("UDK_"));
    }
  }

  @Test
  public void refusalsAndFailures() throws Exception {
    otp.provisionRequest(request("tom", "WRONG"));
    Hashtable failure = next("fail");
    // The server's refusal arrives as a fail callback with code 22 and the server's own message.
    assertEquals("22", failure.get("ERR_CODE"));
    assertEquals("Wrong activation code", failure.get("ERR_MSG"));

    Hashtable noCode = request("tom", "TOM-2222");
    noCode.remove("ACTIVATION_CODE");
    // Without ACTIVATION_CODE the request is refused at once with 23. A fresh OTP with no callback
    // set is refused with 24.
    refused(23, provisionRequest(otp, noCode));
    refused(24, provisionRequest(newOtp(), request("tom", "TOM-2222")));

    Hashtable shortPin = pinStep("tom", "TOM-2222");
    shortPin.put("PIN_VALUE", new StringBuffer("12"));
    // A two-digit PIN is below the minimum of 4 and is refused with 35.
    refused(35, provisionRequest(otp, shortPin));

    Hashtable sync = new Hashtable();
    sync.put("ACCOUNT_OBJ", provision("harry", "HARRY-3333", "5678"));
    otp.syncRequest(sync);
    // The server refuses harry's softsync, and that refusal also arrives as a fail callback with
    // 22.
    assertEquals("22", next("fail").get("ERR_CODE"));
  }
}
