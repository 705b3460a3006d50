/*
 * Prints each log message to standard output as one line, prefixed by the current local time and
 * date from formatDateTime and a space.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class ConsoleLogSink implements LogSink {
    /**
     * Calls message.toString(), so a null message throws NullPointerException; Log2 drops nulls
     * before they get here.
     */
    public void write(Object message) {
        System.out.print("" + formatDateTime(new Date()) + " ");
        System.out.print(message.toString());
        System.out.println();
    }

    // Formats as "HH:mm:ss yyyy-MM-dd"
    private static String formatDateTime(Date date) {
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Each field below 10 gets a leading zero, e.g. hour 9, minute 5, second 3 gives
        // "09:05:03".
        String time = "" + (hour < 10 ? "0" : "") + hour
                + ":" + (minute < 10 ? "0" : "") + minute
                + ":" + (second < 10 ? "0" : "") + second;

        buffer.append(time).append(" ");

        calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January (0) becomes 1 before padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String datePart = "" + (year < 10 ? "0" : "") + year
                + "-" + (month < 10 ? "0" : "") + month
                + "-" + (day < 10 ? "0" : "") + day;

        buffer.append(datePart);
        return buffer.toString();
    }
}
