/*
 * Sends all SDK logging under the single tag MGameSdk; k writes at verbose level, the others at
 * their matching levels.
 */
package com.dradania.game.utiltools;

import android.util.Log;

public class LogTools {

    public static final String TAG = "MGameSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void k(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
