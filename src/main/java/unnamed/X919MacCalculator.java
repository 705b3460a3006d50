/*
 * Computes an 8-byte MAC from two single-DES keys: CBC-encrypt all data under key A, keep the last
 * ciphertext block, then decrypt it under key B and encrypt it again under key A in ECB mode.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class X919MacCalculator {
    // ANSI X9.19 retail MAC: DES-CBC with key A, then decrypt with key B and encrypt with key A
    public byte[] compute(byte[] keyA, byte[] keyB, byte[] data) {
        // One DES block of zeros, so the CBC chain starts from zero.
        byte[] initialVector = new byte[8];

        try {
            DESKeySpec specA = new DESKeySpec(keyA);
            DESKeySpec specB = new DESKeySpec(keyB);

            SecretKeyFactory factoryA = SecretKeyFactory.getInstance("DES");
            SecretKeyFactory factoryB = SecretKeyFactory.getInstance("DES");

            SecretKey secretKeyA = factoryA.generateSecret(specA);
            SecretKey secretKeyB = factoryB.generateSecret(specB);

            Cipher ecbCipher = Cipher.getInstance("DES/ECB/NoPadding");
            Cipher cbcCipher = Cipher.getInstance("DES/CBC/NoPadding");

            cbcCipher.init(Cipher.ENCRYPT_MODE, secretKeyA, new IvParameterSpec(initialVector));

            // With NoPadding the data length must be a multiple of 8; otherwise doFinal throws and
            // the catch below wraps it.
            byte[] cbcOutput = cbcCipher.doFinal(data);

            byte[] lastBlock = new byte[8];
            // Only the last 8-byte block goes on to the final steps; e.g. 24 bytes of input gives
            // the block at offset 16.
            System.arraycopy(cbcOutput, cbcOutput.length - 8, lastBlock, 0, 8);

            ecbCipher.init(Cipher.DECRYPT_MODE, secretKeyB);
            byte[] decrypted = ecbCipher.doFinal(lastBlock);

            ecbCipher.init(Cipher.ENCRYPT_MODE, secretKeyA);
            return ecbCipher.doFinal(decrypted);

        } catch (Exception e) {
            // Key, provider and length errors all surface as an unchecked RuntimeException with
            // the cause attached.
            throw new RuntimeException("Error in X919Digest", e);
        }
    }
}
