/*
 * Two argument-free result methods, Success and fail, like InitGameListener has.
 */
package com.dradania.game.listener;

public interface onUpdateListener {

    void Success();

    void fail();
}
