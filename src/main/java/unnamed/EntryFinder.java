/*
 * Abstract lookup: subclasses implement findEntry to return the OTP_TextEncoder for an id.
 */
package unnamed;

public abstract class EntryFinder {
    public abstract OTP_TextEncoder findEntry(String id);
}
