/*
 * Reports three events to Facebook app events, creating a fresh logger for the given context on
 * each call. Registration and login both carry the uid and the login method as parameters; the
 * login event takes its name from MgameUtil. The lazily created instance holds no fields.
 */
package com.dradania.game.utiltools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * 通过 Facebook 的 AppEventsLogger 上报注册、登录和充值事件
 */
public class LanucherEventTools {

    private static LanucherEventTools instance;

    public static synchronized LanucherEventTools getInstance() {
        if (instance == null) {
            instance = new LanucherEventTools();
        }
        return instance;
    }

    public void registrationTrack(Activity activity, String uid, String method) {
        AppEventsLogger.newLogger(activity).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params(uid, method));
    }

    public void loginTrack(Activity activity, String uid, String method) {
        AppEventsLogger.newLogger(activity).logEvent(MgameUtil.getInstance().EVENT_NAME_COMPLETED_LOGIN, params(uid, method));
    }

    public void payTrack(Context context, String sku, String amount, String orderId) {
        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putString("orderId", orderId);
        // amount is parsed as a decimal and always logged as USD; text such as 0.99 works, while
        // non-numeric text throws NumberFormatException.
        AppEventsLogger.newLogger(context).logPurchase(new BigDecimal(amount), Currency.getInstance("USD"), params);
    }

    private Bundle params(String uid, String method) {
        Bundle params = new Bundle();
        params.putString("uid", uid);
        params.putString("method", method);
        return params;
    }
}
