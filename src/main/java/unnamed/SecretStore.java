/*
 * Key-value store built on OTP_ParameterMap, created from a card string passed straight to the superclass.
 */
package unnamed;

public class SecretStore extends OTP_ParameterMap {
    public SecretStore(String card) {
        super(card);
    }
}
