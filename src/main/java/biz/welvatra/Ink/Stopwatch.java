/*
 * Measures elapsed milliseconds on the boot-time clock: the start mark is taken when the object is
 * made, reset moves it to now, and getElapsedTime returns the difference as an immutable value.
 */
package biz.welvatra.Ink;

import android.os.SystemClock;

/**
 * Measures the time since it was made or last reset.
 */
public class Stopwatch {
    private long startMillis = SystemClock.elapsedRealtime();

    public void reset() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public ElapsedTime getElapsedTime() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // difference never jumps when the user sets the time.
        return new ElapsedTime(SystemClock.elapsedRealtime() - startMillis);
    }

    public static class ElapsedTime {
        private final long elapsedRealtimeMillis;

        ElapsedTime(long elapsedRealtimeMillis) {
            this.elapsedRealtimeMillis = elapsedRealtimeMillis;
        }

        public long getElapsedRealtimeMillis() {
            return elapsedRealtimeMillis;
        }
    }
}
