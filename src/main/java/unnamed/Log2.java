/*
 * Static logging front end: log drops null messages and all messages while disabled, and passes
 * the rest as strings to the current sink, which starts as ConsoleLogSink.
 */
package unnamed;

public final class Log2 {
    private static boolean enabled = true;
    private static LogSink sink = new ConsoleLogSink();

    public static void setSink(LogSink newSink) {
        sink = newSink;
    }

    public static void log(Object message) {
        if (!enabled || message == null) {
            return;
        }

        sink.write(message.toString());
    }
}
