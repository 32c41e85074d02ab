/*
 * Login result callback carrying the uid on success, error text otherwise.
 */
package com.dradania.game.listener;

public interface LoginListener {

    void Success(String uid);

    void Fail(String err);
}
