/*
 * Shows the privacy policy page in a WebView, with a frame that closes the screen when tapped.
 */
package com.peldevo.clear.pro.best;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.peldevo.clear.pro.best.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    private FrameLayout backFrame;
    private RelativeLayout adLayout18;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_mian);
        // Views are looked up only after setContentView has inflated privacy_mian.
        backFrame = (FrameLayout) findViewById(R.id.frame_1);
        adLayout18 = (RelativeLayout) findViewById(R.id.relative_ad_18);

        webView = (WebView) findViewById(R.id.webview);
        // Loaded with the WebView's default settings and no WebViewClient, so JavaScript and link
        // handling follow WebView defaults.
        webView.loadUrl("https://app.example/privacy.html");

        backFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("banner_ad", MODE_PRIVATE);
        Long lastShowTime = sp.getLong("show_banner_ad_time", 0);
    }

}
