package com.quateren.aotp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.OTP_DomainNormalizer;

/** The rules and error paths that the jobs rest on, related cases grouped. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
  private OTP otp;

  @Before
  public void start() {
    otp = Cards.newOtp();
  }

  @After
  public void stop() {
    otp.close();
  }

  private interface Call {
    void run() throws Exception;
  }

  private static OTPException refused(int code, Call call) throws Exception {
    try {
      call.run();
    } catch (OTPException e) {
      assertEquals(code, e.getCode());
      return e;
    }
    fail("no error " + code);
    return null;
  }

  private void provisionRefused(int code, final String xml, final String url, final String pin)
      throws Exception {
    refused(code, () -> otp.provisionAccount(xml, url, Cards.CODE, pin));
    assertEquals(0, otp.getAllAccounts().length);
  }

  private void generateRefused(int code, final String id, final String pin, String[] params)
      throws Exception {
    final Hashtable table = new Hashtable();
    for (int i = 0; i < params.length; i += 2) {
      table.put(params[i], params[i + 1]);
    }
    refused(code, () -> otp.generateOTP(id, pin, table));
  }

  @Test
  public void provisioningRefusals() throws Exception {
    String good = Cards.response("bob", "hotp", Cards.hotp("bob"), "");
    provisionRefused(31, good, " ", Cards.PIN);
    provisionRefused(32, "", Cards.URL, Cards.PIN);
    String failure = "<response><status>failure</status><msg>Unknown user</msg></response>";
    assertEquals("Unknown user",
        refused(42, () -> otp.provisionAccount(failure, Cards.URL, Cards.CODE, Cards.PIN)).getMessage());
    provisionRefused(43, good.replace("<aid>bob</aid>", ""), Cards.URL, Cards.PIN);
    provisionRefused(44, Cards.response("bob", "hotp", Cards.hotp("bob"), "<expiry>1000</expiry>"),
        Cards.URL, Cards.PIN);
    provisionRefused(35, good, Cards.URL, null);
  }

  @Test
  public void generationRefusals() throws Exception {
    final Account account = Cards.provision(otp, "alice", "hotp", Cards.hotp("alice"));
    generateRefused(34, "nobody::example::otp.example.com", Cards.PIN, new String[0]);
    generateRefused(35, account.getId(), "", new String[0]);
    account.expiryTime = System.currentTimeMillis() - 1000;
    otp.saveAccount(account);
    generateRefused(44, account.getId(), Cards.PIN, new String[0]);
  }

  @Test
  public void capInputErrors() throws Exception {
    String mc = Cards.provision(otp, "mike", "mc", Cards.cap("mc", "mike", "")).getId();
    generateRefused(52, mc, Cards.PIN, new String[] {"mode", "unlock"});
    generateRefused(53, mc, Cards.PIN,
        new String[] {"mode", "sign", "challenge", "1", "amount", "1234567890123", "currency", "978"});
    generateRefused(54, mc, Cards.PIN, new String[] {"mode", "tds", "data0", "12ab"});
    generateRefused(56, mc, Cards.PIN, new String[] {"mode", "respond", "challenge", "123456789"});
    String visa = Cards.provision(otp, "vera", "visa", Cards.cap("visa", "vera", "CAPR=vis999::")).getId();
    generateRefused(37, visa, Cards.PIN, new String[0]);
  }

  @Test
  public void reservedAttributeNamesAreRefused() throws Exception {
    final Account account = Cards.provision(otp, "alice", "hotp", Cards.hotp("alice"));
    String[] names = {"amount", "TITR", "user", "UDK_", "pver"};
    for (int i = 0; i < names.length; i++) {
      final String name = names[i];
      refused(38, () -> account.setAttribute(name, "x"));
    }
  }

  @Test
  public void hostRuleAndDomainNormalizer() throws Exception {
    Account account = Cards.provision(otp, "alice", "hotp", Cards.hotp("alice"));
    assertTrue(account.allowHost("example.com"));
    assertTrue(account.allowHost("a.b.EXAMPLE.com"));
    assertFalse(account.allowHost("badexample.com"));
    String withoutList = OtpUri.format(account).replaceAll("&crossdomain=[^&]*", "");
    otp.saveAccount(OtpUri.parse(withoutList));
    assertEquals(1, otp.getAllAccounts("www.otp.example.com").length);
    assertEquals(0, otp.getAllAccounts("example.com").length);
    refused(31, () -> otp.getAllAccounts(" "));

    assertEquals(".example.com", OTP_DomainNormalizer.normalize("a.b.example.com"));
    assertEquals(".example.co.uk", OTP_DomainNormalizer.normalize("a.b.example.co.uk"));
    assertEquals(".shop.city.ck", OTP_DomainNormalizer.normalize("www.shop.city.ck"));
    assertEquals(".www.ck", OTP_DomainNormalizer.normalize("a.www.ck"));
    assertNull(OTP_DomainNormalizer.normalize(" "));
  }

  @Test
  public void storeRefusalsAndUnknownAccountVersion() throws Exception {
    refused(13, () -> otp.deleteAccount("nobody::example::otp.example.com"));
    assertNull(OtpUri.parse("version=3.0&card=%3A%3ATYPE%3Dhotp%3A%3A"));
  }
}
