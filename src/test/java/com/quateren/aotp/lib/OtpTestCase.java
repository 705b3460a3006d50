package com.quateren.aotp.lib;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.HexUtil;
import unnamed.XorMask;

/**
 * Starts each test on new OTP(context) and closes it after. Builds the server responses that the
 * tests provision from: a card string whose keys are masked with the activation code, wrapped in
 * a version 2.0 response.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OtpTestCase {
  static final String CODE = "ACT-1234";
  static final String PIN = "2468";
  static final String URL = "https://otp.example.com/otp/cprov";
  static final byte[] RFC_KEY = "12345678901234567890".getBytes();

  protected OTP otp;

  static OTP newOtp() {
    return new OTP(RuntimeEnvironment.getApplication());
  }

  @Before
  public void start() throws Exception {
    otp = newOtp();
  }

  @After
  public void stop() {
    otp.close();
  }

  /** A generateOTP table from name, value pairs. */
  static Hashtable params(String[] pairs) {
    Hashtable table = new Hashtable();
    for (int i = 0; i < pairs.length; i += 2) {
      table.put(pairs[i], pairs[i + 1]);
    }
    return table;
  }

  static String masked(String hexKey) {
    return HexUtil.toHex(XorMask.xorMask(HexUtil.fromHex(hexKey), CODE.getBytes()));
  }

  static String hotp(String user) {
    return "::TYPE=hotp::USER=" + user + "::ORG_=Example::UDK_=" + masked(HexUtil.toHex(RFC_KEY))
        + "::CTR_=0000000000000000::DIGS=6::MPL_=4::PTYP=1::UIDS=" + user + "::";
  }

  static String totp(String user) {
    return "::TYPE=totp::USER=" + user + "::ORG_=Example::UDK_=" + masked(HexUtil.toHex(RFC_KEY))
        + "::TVAR=0::TSTP=30::DIGS=8::MPL_=4::PTYP=1::UIDS=" + user + "::";
  }

  /** A CAP card (emv, mc or visa) with two DES key halves; extra holds e.g. "CAPR=cvn5::". */
  static String cap(String type, String user, String extra) {
    return "::TYPE=" + type + "::USER=" + user + "::ORG_=Example::UDKA="
        + masked("0123456789ABCDEF") + "::UDKB=" + masked("FEDCBA9876543210")
        + "::AIP_=1000::ATC_=0001::CID_=80::IAF_=80::IPB_=80007FFFFF00000000000000000020A9EE0000"
        + "::IAD_=06010A03A0000000::PAN_=5413330089020011::PANS=00::MPL_=4::PTYP=1::UIDS=" + user
        + "::" + extra;
  }

  static String response(String user, String algo, String cs, String extra) {
    return "<response xmlns=\"urn:otp:prov:2.0\"><status>success</status><aid>" + user
        + "</aid><displayName>" + user + "</displayName><logoUrl>https://otp.example.com/logo.png"
        + "</logoUrl><algoType>" + algo + "</algoType><cs>" + cs + "</cs><roam>false</roam>"
        + "<resetsupport>true</resetsupport>" + extra + "</response>";
  }

  static Account provision(OTP otp, String user, String algo, String cs) throws OTPException {
    return otp.provisionAccount(response(user, algo, cs, ""), URL, CODE, PIN);
  }
}
