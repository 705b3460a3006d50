/*
 * Builds an OTP_ProfileTable from a string and adds no behavior of its own.
 */
package unnamed;

public final class StringSettings extends OTP_ProfileTable {
    public StringSettings(String in) {
        super(in);
    }
}
