/*
 * Builds its layout in code: a tappable title row above a full-size WebView, then loads the URL
 * from the intent.
 */
package com.dradania.game.utiltools;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页界面：extra "loadUrl" 是要打开的地址，"title" 为 "1" 储值、"2" 客服，没有时是用户协议；点标题关闭
 */
public class LoadViewActivty extends Activity {

    public TextView titleView;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(this);
        titleView.setTextSize(20);
        // These padding values are raw pixels, not dp.
        titleView.setPadding(24, 24, 24, 24);
        String title = getIntent().getStringExtra("title");
        if ("1".equals(title)) {
            titleView.setText("< 儲值");
        } else if ("2".equals(title)) {
            titleView.setText("< 客服");
        } else {
            titleView.setText("< 用戶協議");
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(titleView);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        // The URL is loaded exactly as passed; the tests read it back as the WebView's last loaded
        // URL.
        webView.loadUrl(getIntent().getStringExtra("loadUrl"));
    }
}
