/*
 * Declares factory methods through which a provider supplies the Digest, X919MacCalculator,
 * DesEdeCipher and HmacSha1 objects.
 */
package unnamed;

public interface CryptoProvider {
    public abstract Digest getDigest(int algorithm);

    public abstract X919MacCalculator getX919Mac();

    public abstract DesEdeCipher getDesEdeCipher();

    public abstract HmacSha1 getMac();
}
