/*
 * Callback interface that hands a single URL string to getUrl.
 */
package com.dradania.game.listener;

public interface GameUrlListener {

    void getUrl(String url);
}
