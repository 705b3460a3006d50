/*
 * Computes HOTP or OCRA-style one-time passwords from a profile's key, hex counter and digit
 * count. A calculate call may first replace the counter from an "atvalue" parameter. It then
 * builds the HMAC input, either the counter alone or suite, counter and padded challenge. The
 * result is truncated to decimal digits, and the counter is advanced. The counter is written back
 * to the profile store under "CTR_" on every change, so the next call continues from it.
 */
package unnamed;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class OTP_OcraCalculator extends AbstractOtpBase {
  private String protocolPrefix = "OCRA-1:HOTP-SHA1-";
  private String protocolSuffix = ":C-QA64";

  private static int powersOfTen[] = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};
  protected String counter;
  private String pdk;
  private String digits;
  public static final String zeroPad = zeros(16);

  public OTP_OcraCalculator(OTP_ProfileTable profile)
  {
    super(profile);
    counter = profile.get("CTR_");
    pdk = profile.get("PDK_");
    digits = profile.get("DIGS");

  }

  /**
   * calculate OTP
   * @param params
   * @return OTP string
   * @throws OTPException
   *
   */

  public String calculate(Hashtable params) throws OTPException
  {
    // Check for challenge (OCRA handling)
    String challenge = (String) params.get("challenge");

    // check if atvalue is null
    String atvalue = (String) params.get("atvalue");
    if (atvalue != null) {
      try {
        // Round-tripping through a long normalizes the hex, so "00FF" becomes "ff" before padding.
        // A non-hex value throws here, before store is touched.
        this.counter = Long.toString(Long.parseLong(atvalue, 16),16);
          this.counter = padLeft(counter,zeroPad);

        store.put("CTR_", counter);
      }
      catch (Exception e){
        // an unparsable atvalue leaves the stored counter unchanged
      }
        counter = store.get("CTR_");
    }


    // The key and counter are hex strings from the profile, turned into raw bytes for the HMAC.
    byte[] shared_key = HexUtil.fromHex(pdk);
    byte[] otp_counter = HexUtil.fromHex(this.counter);
    byte[] data;

    // If no challenge, implicit calculation
    if ((challenge == null) || (challenge.trim().length() == 0)) {
      data = otp_counter;
    }
    // or OCRA
    else {
      // challenge (byte array to be used for HMAC-SHA1)
      String suite = protocolPrefix + Integer.parseInt(digits) + protocolSuffix;
      System.out.println("OCRA suitename : " + suite);
      byte[] suiteArr = suite.getBytes();

      byte[] changeArr=null;
      try {
         changeArr = challenge.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException ex){
           System.out.println("Unable to UTF-8 decode the challenge string (OCRA handling) ! " + ex);
            ex.printStackTrace();
           throw Err.createError(Err.E_UNSUPPORTED_ENCODING);
      }

      final int CHALLENGE_BLOCK_LEN = 128;

      // Challenges longer than one 128-byte block are refused rather than truncated.
      if (changeArr.length > CHALLENGE_BLOCK_LEN) {
           throw Err.createError(Err.E_UNSUPPORTED_ENCODING);
      }

      byte[] challengeBlock = new byte[CHALLENGE_BLOCK_LEN];
      int i;
      for (i = 0; i < changeArr.length; i++ ) {
        challengeBlock[i] = changeArr[i];
      }


      for (; i < CHALLENGE_BLOCK_LEN; i++) {
        //Right-pad with 0s if needed
        challengeBlock[i] = (byte) 0;
      }

      // The layout is suite bytes, one separator byte, counter bytes, then the zero-padded
      // 128-byte challenge.
      data = new byte[otp_counter.length + challengeBlock.length + 1 + suite.length()];

      System.arraycopy(suiteArr, 0, data, 0, suiteArr.length);
      data[suiteArr.length + 1] = 0;
      System.arraycopy(otp_counter, 0, data, suiteArr.length + 1, otp_counter.length);
      System.arraycopy(challengeBlock, 0, data, suiteArr.length + 1 + otp_counter.length, challengeBlock.length);

    }

    // Step 1: Generate a HMAC-SHA1 Value
    byte[] result_hs = CryptoProviderHolder.getMac().hmac(shared_key,data);

    // Step 2: Generate a 4-byte string (Dynamic Truncation)
    int offset = result_hs[result_hs.length - 1] & 0xf;
    // Masking the top byte with 0x7f clears the sign bit, so binCode is never negative and the
    // modulus below stays non-negative.
    int binCode = (result_hs[offset] & 0x7f) << 24
        | (result_hs[offset + 1] & 0xff) << 16
        | (result_hs[offset + 2] & 0xff) << 8
        | (result_hs[offset + 3] & 0xff) << 0;

    // Step 3: Compute an HOTP value
    int digitsInt = Integer.parseInt(digits, 16);
    // Here digits is read as hex. For "6" the modulus is 1000000, so 4321 becomes "004321" after
    // left-padding with zeros.
    int modOTP = binCode % powersOfTen[digitsInt];

    String otpDigits = Integer.toString(modOTP, 10);
    String padStr = zeros(digitsInt - otpDigits.length());
    otpDigits = padStr+otpDigits;

    // The counter advances only after a successful calculation, so a thrown error leaves it
    // unchanged.
    incrementCounter();

    return otpDigits;
  }

  /**
   * Adds one to the hex counter and stores it, e.g. "f" becomes "10" before padding.
   */
  protected void incrementCounter() {
    long l_ctr = Long.parseLong(this.counter, 16);
    this.counter = Long.toString(l_ctr+1, 16);
      this.counter = padLeft(counter,zeroPad);
    this.store.put("CTR_", counter);
  }
}
