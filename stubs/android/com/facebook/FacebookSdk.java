/*
 * Stand-in for the Facebook SDK, which no reachable registry serves (its AARs need androidx).
 * A sign-in and app-events service: a plain stand-in that lets the SDK's code run.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        callback.onInitialized();
    }

    /**
     * This stub ignores the flag, while the Facebook SDK stores it and acts on it.
     */
    public static void setAutoLogAppEventsEnabled(boolean flag) {
    }
}
