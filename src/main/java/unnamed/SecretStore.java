/*
 * Key-value store built on OTP_ParameterMap, created from a path passed straight to the superclass.
 */
package unnamed;

public class SecretStore extends OTP_ParameterMap {
    public SecretStore(String path) {
        super(path);
    }
}
