/*
 * Checked exception that carries an integer code and keeps its cause in its own field, which
 * getCause returns.
 */
package unnamed;

public class OTP_CodedException extends Exception {

    private int code = 0;
    private Throwable cause = null;

    public OTP_CodedException(int i, String s, Throwable throwable) {
        super(s);
        code = i;
        cause = throwable;
    }

    public int getCode() {
        return code;
    }

    public Throwable getCause() {
        return cause;
    }
}
