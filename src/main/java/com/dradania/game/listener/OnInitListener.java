/*
 * Callback that receives an MGamePay instance through initGooglePay, nothing more.
 */
package com.dradania.game.listener;

import com.dradania.game.MGamePay;

public interface OnInitListener {

    void initGooglePay(MGamePay mGamePay);
}
