/*
 * Hands out a new instance of each crypto helper on every call, so no two callers share an object;
 * the digest algorithm code is passed through unchanged.
 */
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
	
	public final X919MacCalculator getX919Mac() {
		return new X919MacCalculator();
	}

	public final Digest getDigest(int algorithm) {
		return new Digest(algorithm);
	}

	public final DesEdeCipher getDesEdeCipher() {
		return new DesEdeCipher();
	}

	public final HmacSha1 getMac() {
		return new HmacSha1();
	}
}
