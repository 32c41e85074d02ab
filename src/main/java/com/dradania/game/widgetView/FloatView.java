/*
 * A single ImageView that attaches itself to the hosting Activity's decor view on its first show
 * and detaches on destroy. hide only sets it to GONE, so it keeps its place in the view tree.
 */
package com.dradania.game.widgetView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradania.game.servicetools.FloatService;
import com.dradania.game.ui.UserActvity;
import com.dradania.usdklib.R;

/**
 * 悬浮球：加在游戏 Activity 的窗口上，点击打开账户界面 UserActvity
 */
public class FloatView extends ImageView {

    /**
     * The context must be an Activity for show to work, because show casts it.
     */
    public FloatView(final Context context, FloatService floatService) {
        super(context);
        setImageResource(R.drawable.mj_float_ball);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, UserActvity.class));
            }
        });
    }

    public void show() {
        // Adding a view that already has a parent throws, so repeated show calls only change
        // visibility.
        if (getParent() == null) {
            // The size is 48 dp: at density 2.0 this is 96 pixels square, placed at the start edge
            // and centered vertically.
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decor.addView(this, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
