/*
 * Login callback with only a success path, receiving the uid.
 */
package com.dradania.game.listener;

public interface LoginCallback {

    void Success(String uid);
}
