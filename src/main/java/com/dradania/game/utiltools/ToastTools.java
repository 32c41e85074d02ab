/*
 * Shows a short toast; toast is an instance method, so callers create a ToastTools.
 */
package com.dradania.game.utiltools;

import android.content.Context;
import android.widget.Toast;

public class ToastTools {

    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
