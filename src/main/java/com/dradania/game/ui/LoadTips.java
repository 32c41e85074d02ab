/*
 * Builds one full-screen, untitled dialog with a message and two buttons, then reuses it for two
 * prompts. Each update method sets the three texts on the UI thread, wires the buttons and shows
 * the dialog. In updateCancelTips the cancel button opens the target, and in updateMakeTips the ok
 * button does. The other button either just dismisses the dialog or finishes the activity and
 * exits the process. A target starting with "http" is opened as a web address; anything else goes
 * to MgameUtil.goGooglePlay as a package name.
 */
package com.dradania.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradania.game.utiltools.MgameUtil;
import com.dradania.usdklib.R;

public class LoadTips {
    public Dialog mDialog;
    public TextView btn_ok, btn_cancel, message;
    public Activity mcontext;

    public LoadTips(Activity context) {
        this.mcontext = context;
        initLoad();
    }

    public void initLoad() {
        // Created once per instance, so each update call reuses these views and replaces the click
        // listeners set earlier.
        mDialog = new Dialog(mcontext, R.style.Dialog_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;  //添加动画
        // Keeps the soft keyboard hidden when the dialog opens and pans the window instead of
        // resizing it.
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Android requires this before setContentView, or the dialog throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.mj_init_down_toast_warn);
        message = mDialog.findViewById(R.id.message);
        btn_ok = mDialog.findViewById(R.id.btn_ok);
        btn_cancel = mDialog.findViewById(R.id.btn_cancel);
    }

    public void updateCancelTips(final String mes, final String btnOk, final String btnCancel, final String packName) {
        // Only the text changes are posted to the activity's UI thread; the listener setup and
        // show below run on the calling thread.
        mcontext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setText(mes);
                btn_ok.setText(btnOk);
                btn_cancel.setText(btnCancel);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // packName must be non-null here, since startsWith is called on it at click time;
                // an https address opens through ACTION_VIEW, a plain package name goes to
                // goGooglePlay.
                if (packName.startsWith("https") || packName.startsWith("http")) {
                    mDialog.dismiss();
                    Uri uri = Uri.parse(packName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mcontext.startActivity(intent);
                } else {
                    mDialog.dismiss();
                    MgameUtil.getInstance().goGooglePlay(mcontext, packName);
                }
            }
        });

        mDialog.show();
    }

    public void updateMakeTips(final String mes, final String btnOk, final String btnCancel, final String packName) {
        mcontext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setText(mes);
                btn_ok.setText(btnOk);
                btn_cancel.setText(btnCancel);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cancel ends the activity and then the whole process, so this prompt has no
                // plain close.
                mcontext.finish();
                System.exit(0);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as in updateCancelTips, but on the ok button.
                if (packName.startsWith("https") || packName.startsWith("http")) {
                    mDialog.dismiss();
                    Uri uri = Uri.parse(packName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mcontext.startActivity(intent);
                } else {
                    mDialog.dismiss();
                    MgameUtil.getInstance().goGooglePlay(mcontext, packName);
                }
            }
        });

        mDialog.show();
    }

}
