package br.com.jalvotix.protector.utils;

import android.os.SystemClock;

/**
 * Tells a repeated tap on the same view apart from a new one.
 */
public class ClickUtils {

    private static int lastId;
    private static long lastTime;

    /**
     * True when the view with this id was also the last one tapped, less than ms ago.
     */
    public static boolean isFastDoubleClick(int id, long ms) {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = id == lastId && now - lastTime < ms;
        lastId = id;
        lastTime = now;
        return repeated;
    }
}
