/*
 * Static xorMask builds a keystream of SHA-1 blocks over key plus a 4-byte counter and XORs it
 * with data, so applying it twice with the same key restores the input. Instances wrap a string
 * for index-based reads through charAt and isAtEnd.
 */
package unnamed;

public class XorMask {
    private String text;

    public char charAt(int index) {
        return text.charAt(index);
    }

    public boolean isAtEnd(int index) {
        return index >= text.length();
    }

    public XorMask(String text) {
        this.text = text;
    }

    public XorMask() {
    }

    // XORs data with a keystream of SHA-1(key || counter) blocks, counter big-endian from 0
    public static byte[] xorMask(byte[] data, byte[] key) {
        // The output has data's length; key may be any length because it is only hashed.
        byte[] masked = new byte[data.length];

        int length = data.length;
        byte[] counterBytes = new byte[4];

        byte[] keyStream = new byte[length];
        int offset = 0;

        Digest digest = CryptoProviderHolder.getDigest(1);
        int blockIndex = 0;

        while (offset < length) {
            // The counter goes in big-endian, e.g. block 1 is bytes 00 00 00 01.
            counterBytes[0] = (byte) (blockIndex >>> 24 & 255);
            counterBytes[1] = (byte) (blockIndex >> 16 & 255);
            counterBytes[2] = (byte) (blockIndex >> 8 & 255);
            counterBytes[3] = (byte) (blockIndex & 255);

            // Reset before each block so every digest covers only the key and the current counter.
            digest.reset();
            digest.update(key);
            digest.update(counterBytes);
            byte[] blockDigest = digest.digest();

            // SHA-1 gives 20 bytes; for 45 bytes of data, blocks 0 and 1 fill 40 bytes and block 2
            // supplies only the last 5.
            if (offset + blockDigest.length > length) {
                System.arraycopy(blockDigest, 0, keyStream, offset, length - offset);
                offset = length;
            } else {
                System.arraycopy(blockDigest, 0, keyStream, offset, blockDigest.length);
                offset += blockDigest.length;
            }

            blockIndex++;
        }

        for (int i = 0; i < data.length; ++i) {
            masked[i] = (byte) (data[i] ^ keyStream[i]);
        }

        return masked;
    }
}
