package com.quateren.aotp.lib;

import java.io.UnsupportedEncodingException;

import unnamed.HexUtil;
import unnamed.XorMask;

/** 
 * Masks and unmasks strings with a mask string.
 */
public class QuaterenMasker {
	/**
	 * Masks the given string and returns the result in hex form.
	 * @param c the string to mask.
	 * @param m the mask.
	 * @return the masked value as hex.
	 */
	public static String camouflage(String c, String m) throws OTPException {
		try {
			// XORs the UTF-8 bytes of c with the mask; since XOR reverses itself, decamouflage
			// with the same mask recovers c.
			byte [] ret = XorMask.xorMask(c.getBytes("UTF-8"), m.getBytes("UTF-8"));
			return HexUtil.toHex(ret);
		} catch (UnsupportedEncodingException e) {
			throw Err.createErrorWithCause(Err.E_UNSUPPORTED_ENCODING, e);
		}
	}
	
	/**
	 * Unmasks a hex string produced by camouflage.
	 * @param c the masked value as hex.
	 * @param m the mask.
	 * @return the original string.
	 */
	public static String decamouflage(String c, String m) throws OTPException {
		try {
			byte [] t = HexUtil.fromHex(c);
			byte [] ret = XorMask.xorMask(t, m.getBytes("UTF-8"));
			// Decodes with the platform default charset, which matches the UTF-8 used in
			// camouflage only when that default is UTF-8.
			return new String(ret); 
		} catch (UnsupportedEncodingException e) {
			throw Err.createErrorWithCause(Err.E_UNSUPPORTED_ENCODING, e);
		}
	}

}
