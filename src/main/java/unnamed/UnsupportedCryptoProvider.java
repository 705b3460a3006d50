/*
 * Provider whose every factory method throws a RuntimeException. CryptoProviderHolder uses it
 * until a real provider is set, so any crypto request made before setProvider fails at once.
 */
package unnamed;

public final class UnsupportedCryptoProvider implements CryptoProvider {
    private static RuntimeException unsupported() {
        return new RuntimeException("ProxyCryptoProvider: Unsupported method");
    }

    public final DesEdeCipher getDesEdeCipher() {
        throw unsupported();
    }

    public final Digest getDigest(int algorithm) {
        throw unsupported();
    }

    public final HmacSha1 getMac() {
        throw unsupported();
    }

    public final X919MacCalculator getX919Mac() {
        throw unsupported();
    }
}
