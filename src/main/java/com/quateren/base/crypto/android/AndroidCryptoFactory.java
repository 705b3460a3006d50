package com.quateren.base.crypto.android;

import unnamed.CryptoProvider;
import unnamed.Digest;
import unnamed.DesEdeCipher;
import unnamed.HmacSha1;
import unnamed.X919MacCalculator;

/**
 * Implementation of the CryptoProvider interface.
 */
public final class AndroidCryptoFactory implements CryptoProvider {
	
	public final X919MacCalculator getKeyFactory() {
		return new X919MacCalculator();
	}

	public final Digest getCipher(int defaultBlockSize) {
		return new Digest(defaultBlockSize);
	}

	public final DesEdeCipher getDigest() {
		return new DesEdeCipher();
	}

	public final HmacSha1 getMac() {
		return new HmacSha1();
	}
}
