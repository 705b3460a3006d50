/*
 * Final OtpStatusFlags subclass that adds nothing beyond passing the path to the superclass
 * constructor.
 */
package unnamed;

public final class DefaultSecretStore extends OtpStatusFlags {
    public DefaultSecretStore(String path) {
        super(path);
    }
}
