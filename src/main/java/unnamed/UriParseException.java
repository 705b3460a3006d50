package unnamed;

/**
 * Thrown by OtpUri when a provisioning URL cannot be split into its parts.
 */
public class UriParseException extends Exception {
    public UriParseException(String s) {
        super(s);
    }
}
