/*
 * Encrypts data with triple DES in ECB mode without padding, wrapping any failure in a
 * RuntimeException.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesEdeCipher
{
    public byte[] encrypt(byte[] keyBytes, byte[] dataBytes)
    {
        try {
            DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
            SecretKey key = skf.generateSecret(keySpec);
            // With NoPadding, the data length must be a multiple of 8 bytes, and DESedeKeySpec
            // needs at least 24 key bytes.
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(dataBytes);
        } catch (Exception e) {
            throw new RuntimeException("Error in DesEde", e);
        }
    }
}
