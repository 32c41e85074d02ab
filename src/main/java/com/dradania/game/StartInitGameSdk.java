/*
 * Starts the Facebook SDK first and the game SDK only once Facebook reports it is ready.
 * Initialize keeps the activity and listener in static fields and builds the single instance. The
 * constructor starts Facebook with a callback that turns on automatic app event logging, activates
 * app events, and then calls MGameSdk.sdkInitialize with those static fields. MGameSdk therefore
 * does not exist until that callback has run.
 */
package com.dradania.game;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dradania.game.listener.InitGameListener;
import com.dradania.game.utiltools.LogTools;

public class StartInitGameSdk {

    private static Activity mActivity;
    public static InitGameListener MinitGameListener;
    private SharedPreferences preferences;

    private static StartInitGameSdk instance;

    /**
     * 被调用方法
     *
     * @param mActivity           activity
     * @param initGameListener 监听的接口
     * @return 返回sdk对象
     */
    public static StartInitGameSdk Initialize(Activity mActivity, InitGameListener initGameListener) {
        // The static activity and listener are replaced on every call, so the Facebook callback
        // uses the latest values.
        StartInitGameSdk.mActivity = mActivity;
        MinitGameListener = initGameListener;
        if (instance == null) {
            synchronized (StartInitGameSdk.class) {
                if (instance == null) {
                    instance = new StartInitGameSdk(mActivity);
                }
            }
        }
        return instance;
    }

    /**
     * 返回Instance对象，需要判断instance是否为null
     *
     * @return 返回sdk的对象
     */
    public static StartInitGameSdk getInstance() {
        // Rebuilding after a reset reuses the last stored activity and listener, which are null
        // before any Initialize call.
        if (instance == null) {
            synchronized (StartInitGameSdk.class) {
                if (instance == null) {
                    Initialize(mActivity,MinitGameListener);
                }
            }
        }
        return instance;
    }

    /**
     * 创建对象
     *
     * @param mActivity activity
     */
    public StartInitGameSdk(Activity mActivity) {
        StartInitGameSdk.mActivity = mActivity;

        FacebookSdk.sdkInitialize(mActivity, new FacebookSdk.InitializeCallback() {

            @Override
            public void onInitialized() {
                LogTools.d("初始化fbSDK");
                FacebookSdk.setAutoLogAppEventsEnabled(true);
                AppEventsLogger.activateApp(StartInitGameSdk.mActivity.getApplication());
                MGameSdk.sdkInitialize(StartInitGameSdk.mActivity,MinitGameListener);
            }
        });

    }

}
