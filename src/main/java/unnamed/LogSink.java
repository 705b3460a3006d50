/*
 * Output target for Log2, which passes write the message's string form; ConsoleLogSink prints it.
 */
package unnamed;

public interface LogSink {
    void write(Object message);
}
