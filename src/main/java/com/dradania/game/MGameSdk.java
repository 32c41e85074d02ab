/*
 * Acts as the game-facing singleton that ties login, payment and a floating view together.
 * sdkInitialize keeps the activity and an InitGameListener in static fields and builds the one
 * instance, whose constructor starts and binds FloatService and then runs initData. initData
 * prepares the helper utilities and the Facebook callback manager, receives the MGamePay object
 * through OnInitListener, and passes the update check result on to the listener. The float service
 * arrives later through mServiceConnection, so showing or hiding the view does nothing until it
 * connects. onDestroy hides the view, releases billing, clears the instance and unbinds the
 * service, so a later sdkInitialize builds a fresh one.
 */
package com.dradania.game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.facebook.CallbackManager;
import com.dradania.game.listener.InitGameListener;
import com.dradania.game.listener.LoginCallback;
import com.dradania.game.listener.LoginListener;
import com.dradania.game.listener.OnFloatLintener;
import com.dradania.game.listener.OnInitListener;
import com.dradania.game.listener.onUpdateListener;
import com.dradania.game.servicetools.FloatService;
import com.dradania.game.ui.LoginDialog;
import com.dradania.game.utiltools.LogTools;
import com.dradania.game.utiltools.MgameUtil;
import com.dradania.game.utiltools.ToastTools;
import com.dradania.game.widgetView.FloatView;

public class MGameSdk {

    /**
     * Created in initFacebookApi; onActivityResult needs it to be non-null.
     */
    public static CallbackManager callbackManager;
    /**
     * Replaced on every sdkInitialize call, even when the instance already exists; the service
     * connection builds FloatView with it.
     */
    public static Activity mContext;
    private static MGameSdk instance;
    public MGamePay mGamePay;
    public OnFloatLintener onFloatLintener;
    /**
     * Set by saveRoleInfo; onResume shows the floating view only after it is true.
     */
    public boolean isChoolse = false;
    public static InitGameListener MinitGameListener;
    private FloatService mFloatViewService;
    private FloatView floatView;
    private SharedPreferences preferences;
    private Context serviceContext;

    /**
     * Start or bind failures are only logged, so initData still runs without a float service.
     */
    public MGameSdk(Context context) {
        serviceContext = context;
        try {
            Intent intent = new Intent(context, FloatService.class);
            context.startService(intent);
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogTools.d("statrt service is error");
        }

        initData(context);
    }

    /**
     * Later calls return the existing instance but still replace the stored activity and listener,
     * which getInstance and the update callbacks then use.
     */
    public static MGameSdk sdkInitialize(Activity context, InitGameListener initGameListener) {
        mContext = context;
        MinitGameListener = initGameListener;
        if (instance == null) {
            synchronized (MGameSdk.class) {
                if (instance == null) {
                    instance = new MGameSdk(mContext);
                    LogTools.d("sdk_version 2021-06-03 ");
                }
            }
        }
        return instance;
    }

    /**
     * The context must be an Activity, because it is cast for getInitUpdate. The "login"
     * preferences read here are what onResume checks.
     */
    public void initData(Context mContext) {
        MgameUtil.uInitialize(mContext);
        initFacebookApi(mContext);

        //打印HashKey
        MgameUtil.getInstance().getKeyhash(mContext);

        MgameUtil.getInstance().init(mContext, new OnInitListener() {
            @Override
            public void initGooglePay(MGamePay mGamePay) {
                MGameSdk.this.mGamePay = mGamePay;
            }
        });
        MgameUtil.getInstance().getInitUpdate((Activity) mContext, new onUpdateListener() {
            @Override
            public void Success() {
                MinitGameListener.Success();
            }

            @Override
            public void fail() {
                MinitGameListener.fail();
            }
        });



        //从本地获取数据
        preferences = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);

    }

    // 单例
    public static MGameSdk getInstance() {
        // With no instance it rebuilds one from the last stored activity and listener, which are
        // null if sdkInitialize was never called.
        if (instance == null) {
            synchronized (MGameSdk.class) {
                if (instance == null) {
                    sdkInitialize(mContext, MinitGameListener);
                }
            }
        }
        return instance;
    }

    public void initFacebookApi(Context mContext) {
        LogTools.w("初始化facebook前" + mContext);

        LogTools.w("初始化facebook后");
        callbackManager = CallbackManager.Factory.create();

        LogTools.w("init facebook 内容" + callbackManager);
    }

    //设置回调方法给facebook的
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        LogTools.d("facebook login callback");
        // Facebook login results arrive here only if the host activity forwards its
        // onActivityResult.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The dialog is created on the UI thread. Only a successful login reaches loginCallback; Fail
     * does nothing.
     */
    public void login(final Activity activity, final LoginCallback loginCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginDialog loginDialog = new LoginDialog(activity, new LoginListener() {
                    @Override
                    public void Success(String uid) {
                        LogTools.d("sdk登录的用户ID=" + uid);
                        loginCallback.Success(uid);
                    }

                    @Override
                    public void Fail(String err) {

                    }
                });
            }
        });

    }


    public void googlePay(Activity activity, String productId, String roleId, String amount, String roleaccount, String serverId) {
        // Without mGamePay no order is placed: toast and return.
        if (mGamePay == null) {
            //做提示操作
            ToastTools tt = new ToastTools();
            tt.toast(activity, "支付初始化失敗");
            return;
        }
        String uid = MgameUtil.getInstance().getClientUserId();
        // The arguments are passed on in a different order: uid, roleId, serverId, roleaccount,
        // amount, productId.
        MgameUtil.getInstance().googlePayOrder(mGamePay, activity, uid, roleId, serverId, roleaccount, amount, productId);

    }

    public void saveRoleInfo(String serverId, String roleId) {

        // floatView is null until the service connects.
        MgameUtil.getInstance().saveRoleInfo(serverId, roleId, mFloatViewService, floatView);
        isChoolse = true;
    }

    /**
     * 注意设置信息或者initSdk之后调用此方法
     */
    public void hideFloatingView() {
        LogTools.k("mFloatViewService hide====" + mFloatViewService);
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
    }


    public void showFloatingView() {
        LogTools.k("====" + mFloatViewService);
        if (mFloatViewService != null) {
            mFloatViewService.showFloat();
        }
    }

    public void destroy() {
        try {
            // The service is stopped and unbound through the context that bound it, connected or
            // not. Errors while unbinding are logged.
            LogTools.d("stop floaww");
            Intent intent = new Intent(serviceContext, FloatService.class);
            serviceContext.stopService(intent);
            serviceContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            LogTools.d("service error" + e.getMessage());
        }

    }

    /**
     * The order is to hide the floating view, release billing, clear the singleton and helper
     * state, then stop and unbind the service.
     */
    public void onDestroy() {
        LogTools.k("iiu===onStop");
        onStop();
        LogTools.k("iiu====onDestroy");
        if (mGamePay != null) {
            mGamePay.onDestroy();
        }
        instance = null;
        MgameUtil.getInstance().clean();
        destroy();

    }


    public void onResume() {
        LogTools.k("onResume");
        String flag = preferences.getString("floatStatus", "");
        // The view is shown only when the stored floatStatus is exactly "0" and a role has been
        // saved; a missing value reads as empty and shows nothing.
        if ("0".equals(flag)) {
            if (isChoolse) {
                //添加悬浮球
                showFloatingView();
            }
        }

    }

    public void onStop() {
        LogTools.k("onStop() onFloatLintener==" + onFloatLintener);
        hideFloatingView();
    }

    /**
     * The binder must be both a FloatViewServiceBinder and an OnFloatLintener, since it is cast to
     * each. On disconnect only the service reference is cleared, and floatView and onFloatLintener
     * are kept.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogTools.k("init,成功连接服务");
            FloatService.FloatViewServiceBinder binder = (FloatService.FloatViewServiceBinder) service;
            mFloatViewService = binder.getService();


            MGameSdk.this.onFloatLintener = (OnFloatLintener) service;
            LogTools.k("init,成功连接服务" + MGameSdk.this.onFloatLintener);
            LogTools.k("mj mFloatViewService==" + mFloatViewService);

            floatView = new FloatView(mContext, mFloatViewService);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogTools.k("init,连接服务失败");
            mFloatViewService = null;
        }

    };
}
