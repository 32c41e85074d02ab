/*
 * Stand-in for the Facebook SDK, which no reachable registry serves (its AARs need androidx).
 * A sign-in and app-events service: a plain stand-in that lets the SDK's code run.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    /**
     * This stub offers no getAccessToken, unlike the Facebook SDK's LoginResult.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
