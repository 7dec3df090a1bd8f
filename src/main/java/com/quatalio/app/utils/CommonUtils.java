package com.quatalio.app.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static final long CLICK_INTERVAL = 800;
    private static long lastClickTime;

    /**
     * True when this tap comes within CLICK_INTERVAL ms of the last one that was let through.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
