/*
 * Stand-in for the Facebook SDK, which no reachable registry serves (its AARs need androidx).
 * A sign-in and app-events service: a plain stand-in that lets the SDK's code run.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
