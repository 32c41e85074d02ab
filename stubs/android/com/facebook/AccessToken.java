/*
 * Stand-in for the Facebook SDK, which no reachable registry serves (its AARs need androidx).
 * A sign-in and app-events service: a plain stand-in that lets the SDK's code run.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {

    /**
     * The current token lives only in this static field in this stub, while the Facebook SDK also
     * saves it across app restarts.
     */
    private static AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
