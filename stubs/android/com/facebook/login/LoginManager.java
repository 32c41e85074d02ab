/*
 * Stand-in for the Facebook SDK, which no reachable registry serves (its AARs need androidx).
 * A sign-in and app-events service: a plain stand-in that lets the SDK's code run.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Starts the Facebook app's login screen for a result; its answer comes back through the game's
 * onActivityResult to {@link CallbackManager#onActivityResult}.
 */
public class LoginManager {

    public static final String LOGIN_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION).putExtra("scope", TextUtils.join(",", permissions));
        // If no activity answers this action, startActivityForResult throws here, unlike the
        // Facebook SDK, which falls back to a web login.
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }
}
