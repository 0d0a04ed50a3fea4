/*
 * Adds up elapsed time and run count over start/stop pairs under a name; print logs the totals and
 * resets them to zero.
 */
package biz.welvatra.Ink;

import android.util.Log;

public class Profiler {

    String name;
    Stopwatch stopwatch = new Stopwatch();
    double seconds;
    int count;
    public Profiler(String name) {
        this.name = name;
    }

    public void start() {
        stopwatch.reset();
    }

    public void stop() {
        // Time since the last start, converted from milliseconds to seconds.
        seconds += stopwatch.getElapsedTime().getElapsedRealtimeMillis() / 1000.0;
        count++;
    }

    public void print() {
        String strSec;
        // Under one second prints whole milliseconds, e.g. 0.0423 s gives "42 ms"; otherwise 1.5
        // gives "1.50 s".
        if (seconds < 1.0) strSec = String.format("%.0f ms", seconds * 1000);
        else strSec = String.format("%.2f s", seconds);
        Log.d("Stopwatch", String.format("%s: %s , %d runs", name, strSec, count));
        count = 0;
        seconds = 0;
    }
}
