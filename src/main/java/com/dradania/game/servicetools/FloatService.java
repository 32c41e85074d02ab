/*
 * A bound Android service that holds one FloatView and shows, hides or destroys it on request.
 * Clients bind, receive a FloatViewServiceBinder, and either call showFt/hideFt on it or fetch the
 * service through getService. The overloads taking a FloatView store it before acting on it, while
 * the no-argument ones act on the stored view and do nothing if none is held. onDestroy destroys
 * the held view and clears the reference.
 */
package com.dradania.game.servicetools;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dradania.game.listener.OnFloatLintener;
import com.dradania.game.utiltools.LogTools;
import com.dradania.game.widgetView.FloatView;

/**
 * 用系统级的服务去实现悬浮窗的功能
 *
 * @ Function: 用系统级的服务去实现悬浮窗的功能
 */

public class FloatService extends Service {

    /**
     * Set only by the overloads that take a view; null until then and again after destroyFloat.
     */
    private FloatView mFloatView;

    @Override
    public IBinder onBind(Intent intent) {
        LogTools.k("服务绑定");
        // A new binder is returned on each bind, but every one reaches this same service instance.
        return new FloatViewServiceBinder();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogTools.k("Service onCreate()++++====");

    }

    public void showFloat() {
        if (this.mFloatView != null) {
            this.mFloatView.show();
        }
    }

    public void showFloat(FloatView f) {
        if (f != null) {
            // The passed view replaces any earlier one without hiding or destroying the old view.
            this.mFloatView = f;
            this.mFloatView.show();
        }
    }

    public void hideFloat(FloatView f) {
        if (f != null) {
            this.mFloatView = f;
            this.mFloatView.hide();
        }

    }

    public void hideFloat() {
        if (this.mFloatView != null) {
            this.mFloatView.hide();
        }

    }

    public void destroyFloat() {
        if (this.mFloatView != null) {
            this.mFloatView.destroy();
        }
        // Cleared even when already null, so no-argument show/hide calls do nothing until a view
        // is passed again.
        mFloatView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogTools.k("Service onDestory()");
        destroyFloat();


    }

    /**
     * 供Activity和服务通信的binder类，实现OnFloatLintener 的接口，持有FloatService 的对象
     * get服务，show/hide悬浮窗
     */
    public class FloatViewServiceBinder extends Binder implements OnFloatLintener {

        //拿到服务
        public FloatService getService() {
            LogTools.k("拿到服务");
            return FloatService.this;
        }

        @Override
        public void showFt() {
            // Uses only the stored view, so showFt before any view was passed has no effect.
            showFloat();
        }

        @Override
        public void hideFt() {
            hideFloat();
        }
    }
}
