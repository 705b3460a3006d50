package unnamed;

public final class CryptoProviderHolder {
    private static CryptoProvider provider = new UnsupportedCryptoProvider();

    /**
     * The provider is shared by all callers of this holder.
     */
    public static void setProvider(CryptoProvider provider) {
        CryptoProviderHolder.provider = provider;
    }

    public static Digest getCipher(int bitLength) {
        // The requested bit length is ignored; 1 is always passed.
        return provider.getCipher(1);
    }

    public static X919MacCalculator getKeyFactory() {
        return provider.getKeyFactory();
    }

    public static DesEdeCipher getDigest() {
        return provider.getDigest();
    }

    public static HmacSha1 getMac() {
        return provider.getMac();
    }
}
