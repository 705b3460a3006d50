/*
 * Drives each public job of the library through the otp instance that OtpTestCase opens before
 * each test and closes after it, provisioning accounts from the hotp, totp and cap responses that
 * base class builds. Passcode assertions depend on the counter or clock that each call moves on:
 * an hotp account's first code uses counter 0, and each generateOTP advances it by one, so a test
 * that expects a particular code counts the calls before it. Some tests swap in a MemoryStore or a
 * device lock, or reopen the store, and whatever instance they leave in otp is the one the @After
 * step closes.
 */
package com.quateren.aotp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.quateren.aotp.lib.store.MemoryStore;
import com.quateren.base.crypto.android.Base64;

import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.HexUtil;
import unnamed.XorMask;

/** One test a job of the library, each through new OTP(context) as an app calls it. */
public class JobsTest extends OtpTestCase {
  /**
   * The pairs go through params, so an empty array gives an empty table, not null.
   */
  private String code(Account account, String pin, String[] pairs) throws OTPException {
    return otp.generateOTP(account.getId(), pin, params(pairs));
  }

  @Test
  public void startsOnTheSqliteStoreAndCloses() throws Exception {
    // getVersion is static, and a fresh store starts with no accounts.
    assertEquals("2.2.3", OtpManager.getVersion());
    assertEquals(0, otp.getAllAccounts().length);
    provision(otp, "alice", "hotp", hotp("alice"));
    otp.close();
    // an older release's database: the next start upgrades it
    SQLiteDatabase db = SQLiteDatabase.openDatabase(
        RuntimeEnvironment.getApplication().getDatabasePath("QuaterenOTP").getPath(), null, 0);
    // The account provisioned before must survive the upgrade that newOtp runs on this older
    // version.
    db.setVersion(4);
    db.close();
    otp = newOtp();
    // The id is user::org::host in lower case: USER alice, ORG_ Example and the host of URL.
    assertEquals("alice::example::otp.example.com", otp.getAllAccounts()[0].getId());
  }

  @Test
  public void hotpGivesTheRfc4226Passcodes() throws Exception {
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    // With RFC_KEY, counter 0 gives 755224 and counter 1 gives 287082. An empty table and a null
    // table are both accepted.
    assertEquals("755224", otp.generateOTP(account.getId(), PIN, new Hashtable()));
    assertEquals("287082", otp.generateOTP(account.getId(), PIN, null));
  }

  @Test
  public void provisionsAnAccountFromAResponse() throws Exception {
    // expiry is given in seconds: 4102444800 is stored as 4102444800000 ms.
    String xml = response("bob", "hotp", hotp("bob"), "<expiry>4102444800</expiry>");
    Account account = otp.provisionAccount(xml, URL, CODE, PIN);
    // The lookup ignores case, so the upper-case id still finds the stored lower-case one.
    Account stored = otp.getAccount("BOB::Example::otp.example.com");
    assertEquals("bob::example::otp.example.com", stored.getId());
    assertEquals("hotp", stored.algo);
    assertEquals(4102444800000L, stored.expiryTime);
    assertEquals(URL, stored.provUrl);
    // resetsupport true becomes RSUP, crossdomain is the URL host otp.example.com reduced to
    // .example.com, and MPL_=4 and PTYP=1 in the card give the PIN rules.
    assertEquals("true", stored.getAttribute("RSUP"));
    assertEquals(".example.com", stored.getAttribute("crossdomain"));
    assertEquals(4, stored.getMinPINLength());
    assertEquals(Account.A_PINTYPE_NUMERIC, stored.getPINType());
    assertEquals(account.getId(), stored.getId());
  }

  @Test
  public void totpGivesTheRfc6238PasscodesAndTimeLeft() throws Exception {
    Account account = provision(otp, "tina", "totp", totp("tina"));
    Hashtable params = new Hashtable();
    // time is in milliseconds: 59000 is 59 s, in step 59 / 30 = 1. The 60 - 59 = 1 second left is
    // written back into the same table as TIMELEFT.
    params.put("time", "59000");
    assertEquals("94287082", otp.generateOTP(account.getId(), PIN, params));
    assertEquals("1", params.get("TIMELEFT"));
    // 1111111109 s / 30 is step 37037036, whose eight-digit code keeps its leading zero.
    assertEquals("07081804", code(account, PIN, new String[] {"time", "1111111109000"}));
  }

  @Test
  public void emvGivesCapPasscodesThatFollowTheCounter() throws Exception {
    Account account = provision(otp, "emma", "emv", cap("emv", "emma", ""));
    // Two codes in a row differ, and ATC_ moves from 0001 to 0003, one step for each passcode.
    assertEquals("17580833536", code(account, PIN, new String[0]));
    assertEquals("17669012224", code(account, PIN, new String[0]));
    assertEquals("0003", otp.getAccount(account.getId()).getAttribute("ATC_"));
  }

  @Test
  public void mastercardGivesAPasscodeInEachMode() throws Exception {
    Account account = provision(otp, "mike", "mc", cap("mc", "mike", ""));
    // Each mode takes its own inputs (a challenge, an amount and currency, or data0 and data1),
    // and each gives a different passcode from the same card.
    assertEquals("17470880512", code(account, PIN, new String[] {"mode", "identify"}));
    assertEquals("17689090816", code(account, PIN, new String[] {"mode", "respond", "challenge", "1234"}));
    assertEquals("17829319424", code(account, PIN,
        new String[] {"mode", "sign", "challenge", "1234", "amount", "1999", "currency", "978"}));
    assertEquals("17913563904", code(account, PIN, new String[] {"mode", "tds", "data0", "12", "data1", "345"}));
  }

  @Test
  public void visaGivesDpaPasscodesForVis140AndCvn5() throws Exception {
    Account vis = provision(otp, "vera", "visa", cap("visa", "vera", ""));
    Account cvn = provision(otp, "vince", "visa", cap("visa", "vince", "CAPR=cvn5::"));
    // The two cards differ only in CAPR=cvn5, and the same challenge gives different passcodes, so
    // that attribute selects the computation.
    assertEquals("17463024384", code(vis, PIN, new String[] {"mode", "respond", "challenge", "1234"}));
    assertEquals("17519950592", code(cvn, PIN, new String[] {"mode", "respond", "challenge", "1234"}));
  }

  @Test
  public void readsOneAllAndThoseAHostAdmits() throws Exception {
    Account alice = provision(otp, "alice", "hotp", hotp("alice"));
    otp.provisionAccount(response("olga", "hotp", hotp("olga"), ""),
        "https://otp.example.org/otp/cprov", CODE, PIN);
    assertEquals("alice", otp.getAccount(alice.getId()).accountId);
    assertEquals(2, otp.getAllAccounts().length);
    Account[] byHost = otp.getAllAccounts("www.example.com");
    assertEquals(1, byHost.length);
    assertEquals(alice.getId(), byHost[0].getId());
  }

  @Test
  public void savesAChangedAccountAndDeletesOne() throws Exception {
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    provision(otp, "bob", "hotp", hotp("bob"));
    account.name = "Alice at work";
    account.setAttribute("colour", "blue");
    // saveAccount writes the changed name and a custom attribute, and getAccount reads both back.
    otp.saveAccount(account);
    Account stored = otp.getAccount(account.getId());
    assertEquals("Alice at work", stored.name);
    assertEquals("blue", stored.getAttribute("colour"));
    // Deleting one of the two accounts leaves the other: the id no longer resolves and the count
    // drops to 1.
    otp.deleteAccount(account.getId());
    assertNull(otp.getAccount(account.getId()));
    assertEquals(1, otp.getAllAccounts().length);
  }

  @Test
  public void resyncsTheTotpClockAndTheHotpCounter() throws Exception {
    Account totp = provision(otp, "tina", "totp", totp("tina"));
    long now = System.currentTimeMillis() / 1000;
    // Server time 45 s against device time now gives DLTA = 45000 - now * 1000 ms. The next code
    // is taken at now + DLTA = 45 s, which is step 1, the same 94287082 as at 59 s.
    otp.resync(totp, "45", "" + now);
    assertEquals("" + (45000 - now * 1000), otp.getAccount(totp.getId()).getAttribute("DLTA"));
    assertEquals("94287082", code(totp, PIN, new String[0]));

    Account hotp = provision(otp, "alice", "hotp", hotp("alice"));
    // Resyncing to 5 makes the next code counter 5's, 254676, instead of counter 0's.
    otp.resync(hotp, "5");
    assertEquals("254676", code(hotp, PIN, new String[0]));
  }

  @Test
  public void resetsThePin() throws Exception {
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    // After the reset the new PIN gives the first code, 755224. The old PIN raises no error but
    // gives a code other than counter 1's 287082.
    otp.resetPin(account.getId(), PIN, "97531");
    assertEquals("755224", code(account, "97531", new String[0]));
    assertNotEquals("287082", code(account, PIN, new String[0]));
  }

  @Test
  public void readsTheRoamingKeys() throws Exception {
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    // key1 is RFC_KEY XOR-masked with the PIN's bytes, written in hex.
    String key = HexUtil.toHex(XorMask.xorMask(RFC_KEY, PIN.getBytes()));
    assertEquals("<keys><key1>" + key + "</key1></keys>", otp.getRomingKeys(account));
  }

  @Test
  public void takesAnotherStoreAndDeviceLock() throws Exception {
    final String[] deviceKey = {"device-1"};
    otp.setStore(new MemoryStore());
    // The lambda reads deviceKey[0] each time it is called, so changing the array later changes
    // the key the library gets.
    otp.setDeviceLock(() -> deviceKey[0]);
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    assertEquals(1, otp.getAllAccounts().length);
    assertEquals("755224", code(account, PIN, new String[0]));
    // With another device key the same account yields a different passcode, without an error.
    deviceKey[0] = "device-2";
    assertNotEquals("287082", code(account, PIN, new String[0]));
  }

  @Test
  public void camouflagesAndBack() throws Exception {
    // The masked text differs from the plain hex, and the same mask turns it back.
    String masked = QuaterenMasker.camouflage("secret-pin", "mask");
    assertNotEquals(HexUtil.toHex("secret-pin".getBytes()), masked);
    assertEquals("secret-pin", QuaterenMasker.decamouflage(masked, "mask"));
  }

  @Test
  public void formatsAndParsesTheAccountString() throws Exception {
    Account account = provision(otp, "alice", "hotp", hotp("alice"));
    // & and = are the separators of the format's name=value pairs, so this name checks that both
    // survive the round trip.
    account.name = "A & B = C";
    Account parsed = OtpUri.parse(OtpUri.format(account));
    assertEquals(account.getId(), parsed.getId());
    assertEquals(account.name, parsed.name);
    assertEquals(account.expiryTime, parsed.expiryTime);
    assertEquals(account.getAttribute("crossdomain"), parsed.getAttribute("crossdomain"));
    assertEquals(account.getAttribute("UDK_"), parsed.getAttribute("UDK_"));
  }

  @Test
  public void groupsForDisplayAndCodesBase64() {
    // Six digits are split 3 and 3 with a space; four are left as they are.
    assertEquals("123 456", Display.format("123456"));
    assertEquals("1234", Display.format("1234"));
    assertEquals("TWFueQ==", new String(Base64.encode("Many".getBytes())));
    assertEquals("Many", new String(Base64.decode("TWFueQ==")));
  }
}
