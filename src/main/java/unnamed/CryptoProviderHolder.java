/*
 * Holds one process-wide CryptoProvider in a static field and forwards each static getter to it.
 * Until setProvider runs, the default UnsupportedCryptoProvider throws on every request, so
 * setProvider must be called before any crypto use.
 */
package unnamed;

public final class CryptoProviderHolder {
    private static CryptoProvider provider = new UnsupportedCryptoProvider();

    public static void setProvider(CryptoProvider provider) {
        CryptoProviderHolder.provider = provider;
    }

    public static Digest getDigest(int algorithm) {
        // The requested algorithm is ignored; 1 (SHA-1) is always passed.
        return provider.getDigest(1);
    }

    public static X919MacCalculator getX919Mac() {
        return provider.getX919Mac();
    }

    public static DesEdeCipher getDesEdeCipher() {
        return provider.getDesEdeCipher();
    }

    public static HmacSha1 getMac() {
        return provider.getMac();
    }
}
