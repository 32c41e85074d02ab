/*
 * Stand-in for the Facebook SDK, which no reachable registry serves (its AARs need androidx).
 * A sign-in and app-events service: a plain stand-in that lets the SDK's code run.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.Date;

/**
 * Takes the result that the Facebook app hands back for a login (request code
 * {@link #LOGIN_REQUEST_CODE}): RESULT_OK with the extras "access_token" and "expires_in"
 * (seconds) makes that token current and calls the registered callback's onSuccess; an extra
 * "error" calls onError with it; anything else is a cancel.
 */
public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    /**
     * Factory.create returns this plain class here, while in the Facebook SDK CallbackManager is
     * an interface and create returns its implementation.
     */
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (data != null && data.hasExtra("error")) {
            loginCallback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            long expiresIn = data.getLongExtra("expires_in", 0);
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), new Date(System.currentTimeMillis() + expiresIn * 1000));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
