/*
 * Checks the error codes that provisioning, passcode generation, CAP input checks, attribute
 * names, host matching and the stores return. It also covers the domain normalizer and reading
 * older account strings. Most checks go through refused, which runs a call, asserts the
 * OTPException's code and returns the exception for further checks. The provisioning helper also
 * asserts that a refused provisioning stores no account, and the generation test shows that
 * refused passcodes leave the counter where it was.
 */
package com.quateren.aotp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;

import com.quateren.aotp.lib.store.MemoryStore;

import unnamed.HexUtil;
import unnamed.OTP_DomainNormalizer;

/** The rules and error paths that the jobs rest on, related cases grouped. */
public class RulesTest extends OtpTestCase {
  private interface Call {
    void run() throws Exception;
  }

  /**
   * Returns the caught exception so callers can check its message. Other exception types pass out
   * of the test, and fail throws when nothing is thrown.
   */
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
    refused(code, () -> otp.provisionAccount(xml, url, CODE, pin));
    // A refused provisioning must leave the store empty.
    assertEquals(0, otp.getAllAccounts().length);
  }

  private void generateRefused(int code, final String id, final String pin, String[] pairs)
      throws Exception {
    final Hashtable table = params(pairs);
    refused(code, () -> otp.generateOTP(id, pin, table));
  }

  @Test
  public void provisioningRefusals() throws Exception {
    String good = response("bob", "hotp", hotp("bob"), "");
    // A blank URL is refused with 31 and an empty response with 32.
    provisionRefused(31, good, " ", PIN);
    provisionRefused(32, "", URL, PIN);
    String failure = "<response><status>failure</status><msg>Unknown user</msg></response>";
    // A failure status gives 42, with the msg element as the exception's message.
    assertEquals("Unknown user",
        refused(42, () -> otp.provisionAccount(failure, URL, CODE, PIN)).getMessage());
    // A missing aid gives 43, an expiry of 1000 seconds (long past) gives 44, and a null PIN gives
    // 35.
    provisionRefused(43, good.replace("<aid>bob</aid>", ""), URL, PIN);
    provisionRefused(44, response("bob", "hotp", hotp("bob"), "<expiry>1000</expiry>"), URL, PIN);
    provisionRefused(35, good, URL, null);
  }

  @Test
  public void generationRefusals() throws Exception {
    otp.setStore(new MemoryStore());
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    // An unknown id gives 34 and an empty PIN gives 35.
    generateRefused(34, "nobody::example::otp.example.com", PIN, new String[0]);
    generateRefused(35, account.getId(), "", new String[0]);
    assertEquals("755224", otp.generateOTP(account.getId(), PIN, new Hashtable()));
    String longChallenge = "0123456789abcdef";
    // 16 characters doubled three times make 128, and the added 0 makes a 129-character challenge,
    // which is refused with 45.
    for (int i = 0; i < 3; i++) {
      longChallenge += longChallenge;
    }
    generateRefused(45, account.getId(), PIN, new String[] {"challenge", longChallenge + "0"});
    // Counter 1's code here shows that none of the refused calls moved the counter.
    assertEquals("287082", otp.generateOTP(account.getId(), PIN, new Hashtable()));
    // An expiry one second in the past, once saved, makes generation refuse with 44.
    account.expiryTime = System.currentTimeMillis() - 1000;
    otp.saveAccount(account);
    generateRefused(44, account.getId(), PIN, new String[0]);
  }

  @Test
  public void capInputErrors() throws Exception {
    String mc = provision(otp, "mike", "mc", cap("mc", "mike", "")).getId();
    // An unknown mode gives 52, a 13-digit amount 53, a non-digit in data0 54, and a nine-digit
    // respond challenge 56, where four digits are accepted.
    generateRefused(52, mc, PIN, new String[] {"mode", "unlock"});
    generateRefused(53, mc, PIN,
        new String[] {"mode", "sign", "challenge", "1", "amount", "1234567890123", "currency", "978"});
    generateRefused(54, mc, PIN, new String[] {"mode", "tds", "data0", "12ab"});
    generateRefused(56, mc, PIN, new String[] {"mode", "respond", "challenge", "123456789"});
    // An unknown CAPR value is accepted at provisioning but refused with 37 when a passcode is
    // requested.
    String visa = provision(otp, "vera", "visa", cap("visa", "vera", "CAPR=vis999::")).getId();
    generateRefused(37, visa, PIN, new String[0]);
    // ATC_ FFFF is the largest four-hex-digit counter, 65535, so the card cannot count on, and
    // generation gives 71.
    String atcAtMax = cap("emv", "emma", "").replace("ATC_=0001", "ATC_=FFFF");
    String emv = provision(otp, "emma", "emv", atcAtMax).getId();
    generateRefused(71, emv, PIN, new String[0]);
  }

  @Test
  public void reservedAttributeNamesAreRefused() throws Exception {
    final Account account = provision(otp, "alice", "hotp", hotp("alice"));
    // The names mix cases and include card field names such as UDK_; every one is refused with 38.
    String[] names = {"amount", "TITR", "user", "UDK_", "pver", "Name", "domain"};
    for (int i = 0; i < names.length; i++) {
      final String name = names[i];
      refused(38, () -> account.setAttribute(name, "x"));
    }
  }

  @Test
  public void hostRuleAndDomainNormalizer() throws Exception {
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    // The crossdomain .example.com admits the bare domain and any subdomain in any case, but not a
    // name that merely ends in the same letters.
    assertTrue(account.allowHost("example.com"));
    assertTrue(account.allowHost("a.b.EXAMPLE.com"));
    assertFalse(account.allowHost("badexample.com"));
    // Dropping crossdomain and saving under the same id leaves only the URL host rule:
    // otp.example.com and its subdomains, not example.com.
    String withoutList = OtpUri.format(account).replaceAll("&crossdomain=[^&]*", "");
    otp.saveAccount(OtpUri.parse(withoutList));
    assertEquals(1, otp.getAllAccounts("www.otp.example.com").length);
    assertEquals(0, otp.getAllAccounts("example.com").length);
    // A blank host is refused with 31.
    refused(31, () -> otp.getAllAccounts(" "));

    // The normalizer keeps the registered domain with a leading dot and treats co.uk as a single
    // suffix.
    assertEquals(".example.com", OTP_DomainNormalizer.normalize("a.b.example.com"));
    assertEquals(".example.co.uk", OTP_DomainNormalizer.normalize("a.b.example.co.uk"));
    assertEquals(".shop.city.ck", OTP_DomainNormalizer.normalize("www.shop.city.ck"));
    assertEquals(".www.ck", OTP_DomainNormalizer.normalize("a.www.ck"));
    // The ideographic and fullwidth full stops count as dots.
    assertEquals(".example.com", OTP_DomainNormalizer.normalize("www\u3002example\uff0ecom"));
    // Seven doublings give a 128-character label, longer than DNS allows, yet the name still
    // normalizes to its domain.
    String longLabel = "a";
    for (int i = 0; i < 7; i++) {
      longLabel += longLabel;
    }
    assertEquals(".example.co.uk", OTP_DomainNormalizer.normalize("x." + longLabel + ".example.co.uk"));
    // A blank name gives null.
    assertNull(OTP_DomainNormalizer.normalize(" "));
  }

  @Test
  public void storeRefusalsAndUnknownAccountVersion() throws Exception {
    // Deleting an id that is not stored gives 13.
    refused(13, () -> otp.deleteAccount("nobody::example::otp.example.com"));
    // A version this code does not read gives null rather than an exception.
    assertNull(OtpUri.parse("version=3.0&card=%3A%3ATYPE%3Dhotp%3A%3A"));
    assertEquals("Error writing account", Err.createError(Err.E_STORE_WRITE).getMessage());
    assertEquals("Error reading account", Err.createError(Err.E_STORE_READ).getMessage());
    // Err maps plain numbers to messages as well as its named codes.
    assertEquals("TT missing, wrong length", Err.createError(85).getMessage());
  }

  @Test
  public void versionOneRecordReadsTwice() throws Exception {
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    // A version 1.0 string carries the card and namespace in hex; saving it replaces the
    // provisioned account under the same id.
    otp.saveAccount(OtpUri.parse("version=1.0&card=" + HexUtil.toHex(account.getString().getBytes())
        + "&domain=" + HexUtil.toHex(account.ns.getBytes())));
    // The first passcode uses counter 0 and the second counter 1, so the record written back after
    // the first call reads correctly again.
    assertEquals("755224", otp.generateOTP(account.getId(), PIN, new Hashtable()));
    assertEquals("287082", otp.generateOTP(account.getId(), PIN, new Hashtable()));
    assertEquals(account.getId(), otp.getAccount(account.getId()).getId());
  }
}
