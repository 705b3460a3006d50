/*
 * Key-value store built on KeyValueStore, created from a path passed straight to the superclass.
 */
package unnamed;

public class SecretStore extends KeyValueStore {
    public SecretStore(String path) {
        super(path);
    }
}
