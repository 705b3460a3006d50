package unnamed;

/**
 * Each accessor supplies one primitive used by the OTP code.
 */
public interface CryptoProvider {
    public abstract Digest getCipher( int cipherMode);

    public abstract X919MacCalculator getKeyFactory();

    public abstract DesEdeCipher getDigest();

    public abstract HmacSha1 getMac();
}
