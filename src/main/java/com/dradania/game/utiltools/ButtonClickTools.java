/*
 * One last-click time is shared by every button in the process.
 */
package com.dradania.game.utiltools;

import android.os.SystemClock;

/**
 * 防止按钮连续点击
 */
public class ButtonClickTools {

    private static final long INTERVAL = 800;
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        // Example: clicks at 1000 and 1500 ms are 500 apart, so the second returns true; the time
        // is not updated, so a click at 1900 is 900 apart and passes.
        if (0 < timeD && timeD < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
