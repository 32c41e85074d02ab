/*
 * Two argument-free calls, showFt and hideFt, for the implementer to handle.
 */
package com.dradania.game.listener;

public interface OnFloatLintener {

    void showFt();

    void hideFt();
}
