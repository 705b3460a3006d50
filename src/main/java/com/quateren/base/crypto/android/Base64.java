/*
 * Encodes bytes to Base64 chars and decodes them back, using lookup tables built once here.
 * Encoding turns each 3-byte group into 4 chars and pads the tail with '='. Decoding strips the
 * trailing '=', checks every char against the table, and writes only as many bytes as the unpadded
 * length allows.
 */
package com.quateren.base.crypto.android;

/**
 * Base64 encoding/decoding with the standard alphabet and '=' padding.
 */
public final class Base64 {

	private static char[] ALPHABET;

	private static byte[] DECODE_TABLE;
	
	private Base64() {
	}
	
	static {
		ALPHABET = new char[64];
		
		int pos = 0;
		
		for (char i = 'A'; i <= 'Z'; i++)
			ALPHABET[pos++] = i;
		for (char i = 'a'; i <= 'z'; i++)
			ALPHABET[pos++] = i;
		for (char i = '0'; i <= '9'; i++)
			ALPHABET[pos++] = i;
		
		ALPHABET[pos++] = '+';
		ALPHABET[pos] = '/';
		
		// Chars outside the alphabet keep -1 so decode can reject them. The table covers ASCII
		// only, which is why decode checks the range first.
		DECODE_TABLE = new byte[128];
		
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}
		
		for (int i = 0; i < 64; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte)i;
		}
	}
	
	/**
	 * Converts the input array of bytes to Base64 characters.
	 * 
	 * @param input The input bytes.
	 */
	public static char[] encode(byte[] input){
		
		int inputPos = 0;
		int inputEnd = 0 + input.length;
		int outputPos = 0;
		
        // Rounds the length up to whole 3-byte groups, times 4: for 4 bytes, (6 - 0) / 3 = 2
        // groups, so 8 chars.
        int encodedLength = (((input.length) + 2 - ((input.length + 2) % 3)) / 3) << 2;
        
        // Counts the chars that carry data; later positions become '='. For 4 bytes, (16 + 2) / 3
        // = 6, so chars 6 and 7 are padding.
        int realLength = ((input.length << 2) + 2) / 3;

		char[] output = new char[encodedLength];
        
        
		while (inputPos < inputEnd) {
			int enc0 = input[inputPos++] & 0xff;
			int enc1 = inputPos < inputEnd ? input[inputPos++] & 0xff : 0;
			int enc2 = inputPos < inputEnd ? input[inputPos++] & 0xff : 0;
			
			int val0 = enc0 >>> 2;
			int val1 = ((enc0 & 0x3) << 4) | (enc1 >>> 4);
			int val2 = ((enc1 & 0xf) << 2) | (enc2 >>> 6);
			int val3 = enc2 & 0x3f;
			
			output[outputPos++] = ALPHABET[val0];
			output[outputPos++] = ALPHABET[val1];
			output[outputPos] = outputPos < realLength ? ALPHABET[val2] : '=';
			outputPos++;
			output[outputPos] = outputPos < realLength ? ALPHABET[val3] : '=';
			outputPos++;
		}
		
		return output;
	}
	
	/**
	 * Converts the Base64 string to bytes.
	 */
	public static byte[] decode(String input) {
		
		char[] encoded = input.toCharArray();
		
		if (encoded.length % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}

		int inputStart = 0;
		int inputEnd = inputStart + encoded.length;
		int inputPos = inputStart;
		
		// Padding is stripped before sizing. An empty string leaves inputEnd at 0 and yields an
		// empty array.
		while (inputEnd > 0 && encoded[inputEnd + inputStart - 1] == '=') {
			inputEnd--;
		}
		
		// Six data chars left after two '=' are stripped give 6 * 3 / 4 = 4 bytes; the loop below
		// stops writing at that count.
		int outputLen = (inputEnd - inputStart) * 3 / 4;
		
		byte[] output = new byte[outputLen];
				
		int outputPos = 0;
		
		while (inputPos < inputEnd) {
			char i0 = encoded[inputPos++];
			char i1 = encoded[inputPos++];
			// A short last group is filled with 'A', which maps to 0, so the filler adds no bits.
			char i2 = inputPos < inputEnd ? encoded[inputPos++] : 'A';
			char i3 = inputPos < inputEnd ? encoded[inputPos++] : 'A';
			
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			
			byte b0 = DECODE_TABLE[i0];
			byte b1 = DECODE_TABLE[i1];
			byte b2 = DECODE_TABLE[i2];
			byte b3 = DECODE_TABLE[i3];
			
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			
			int val0 = b0 << 2 | b1 >>> 4;
			int val1 = (b1 & 0xf) << 4 | b2 >>> 2;
			int val2 = (b2 & 0x3) << 6 | b3;
			
			output[outputPos++] = (byte)val0;
			
			if (outputPos < outputLen)
				output[outputPos++] = (byte)val1;
			if (outputPos < outputLen)
				output[outputPos++] = (byte)val2;
		}
		
		return output;
	}
}
