/*
 * Rate limiter: isElapsed reports true at most once per interval, 500 ms by default, and records
 * the time only when it grants.
 */
package app.util2;

public class Throttle {
    private long lastTimeMillis;
    private final long intervalMillis;

    public Throttle(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        // Starting at 0 lets the first call pass.
        this.lastTimeMillis = 0;
    }

    public Throttle() {
        this(500);
    }

    public boolean isElapsed() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsedTime = currentTimeMillis - lastTimeMillis;
        // The timestamp moves only on success, so refused calls do not extend the wait. With 500
        // ms, calls at t, t+300 and t+500 give true, false, true.
        if (elapsedTime >= intervalMillis) {
            this.lastTimeMillis = currentTimeMillis;
            return true;
        }

        return false;
    }
}
