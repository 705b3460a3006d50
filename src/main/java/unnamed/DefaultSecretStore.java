/*
 * Final OtpStatusFlags subclass that adds nothing beyond passing the card string to the superclass
 * constructor.
 */
package unnamed;

public final class DefaultSecretStore extends OtpStatusFlags {
    public DefaultSecretStore(String card) {
        super(card);
    }
}
