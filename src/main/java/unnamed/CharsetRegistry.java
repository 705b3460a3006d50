/*
 * Maps lowercase charset names to text encoders. Only "utf-8" is registered, and lookup lowercases
 * the name first, so "UTF-8" matches and any other name returns null.
 */
package unnamed;

import java.util.Hashtable;

public class CharsetRegistry extends EntryFinder {
    private Hashtable charsets = new Hashtable();

    public CharsetRegistry() {
        this.charsets.put("utf-8", new Utf8Encoder());
    }

    @Override
    public final OTP_TextEncoder findEntry(String name) {
        return (OTP_TextEncoder) this.charsets.get(name.toLowerCase());
    }
}
