package unnamed;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Generates an HMAC given a key and a message.
 *
 */
public class HmacSha1 {
	public HmacSha1() {

	}

	/** Wrapper around javax.crypto.Mac to generate an HMAC **/
	public byte[] hmac(byte[] key, byte[] text) {
		SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");

		Mac mac = null;

		try {
			mac = Mac.getInstance("HmacSHA1");
			mac.init(keySpec);
		} catch (Exception e) {
			throw new RuntimeException("Error in HmacSha1", e);
		}

		return mac.doFinal(text);
	}

		
}
