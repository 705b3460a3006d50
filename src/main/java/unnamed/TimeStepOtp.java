/*
 * Turns a time into a counter for OTP_OcraCalculator. The request's "time" in milliseconds, or the system
 * clock plus the "DLTA" offset, becomes seconds and is counted in "TSTP"-length steps from the
 * "TVAR" origin. The count is written into counter as padded hex and handed to the superclass
 * calculation, and the seconds left in the current step go into the request under "TIMELEFT".
 */
package unnamed;

import com.quateren.aotp.lib.OTPException;

import java.util.Hashtable;

public final class TimeStepOtp extends OTP_OcraCalculator {
    private String timeOrigin;
    private String timeStep;

    public TimeStepOtp(StringSettings settings) {
        super(settings);
        timeOrigin = settings.get("TVAR");
        timeStep = settings.get("TSTP");
    }

    public final String calculate(Hashtable requestData) throws OTPException {
        String requestedTime = (String) requestData.get("time");
        long timeOffset = 0L;

        // DLTA is read only when no explicit time is given; a missing or non-numeric value leaves
        // the offset at 0.
        if (requestedTime == null) {
            try {
                String delta = (String) requestData.get("DLTA");
                timeOffset = Long.parseLong(delta);
            } catch (Exception ex) {
            }
        }

        long currentTimeMs;
        if (requestedTime == null) {
            currentTimeMs = System.currentTimeMillis() + timeOffset;
        } else {
            currentTimeMs = Long.parseLong(requestedTime) + timeOffset;
        }

        long currentTime = currentTimeMs / 1000L;
        long origin = Long.parseLong(timeOrigin);
        long step = Long.parseLong(timeStep);

        // E.g. origin 0, step 30, time 95 s: counter 3, next boundary 120, so 25 seconds remain.
        long counterValue = (currentTime - origin) / step;
        long nextStepBoundary = origin + (1L + ((currentTime - origin) / step)) * step;
        int secondsRemaining = (int) (nextStepBoundary - currentTime);

        // The counter is hex, brought to zeroPad's length by padLeft, which also drops leading
        // digits beyond that length.
        counter = Long.toString(counterValue, 16);
        counter = padLeft(counter, zeroPad);
        requestData.put("TIMELEFT", "" + secondsRemaining);

        return super.calculate(requestData);
    }

    /**
     * Adds one to "UCTR" only when the entry exists; a value that is not decimal throws
     * NumberFormatException.
     */
    protected final void incrementCounter() {
        String currentCounter = store.get("UCTR");
        if (currentCounter != null) {
            long value = Long.parseLong(store.get("UCTR"));
            value++;
            store.put("UCTR", String.valueOf(value));
        }
    }
}
