/*
 * Init result callback: Success on completion, fail otherwise, no arguments.
 */
package com.dradania.game.listener;

public interface InitGameListener {

    void Success();

    void fail();
}
