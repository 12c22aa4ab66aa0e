/*
 * Keeps the starting URL in a field so the WebViewClient can go back to it whenever a link is
 * followed; the back frame only finishes the activity.
 */
package com.peldevo.clear.pro.best;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows the page whose URL is passed in the "name" extra and keeps
 * every navigation inside this view.
 */
public class SeniorWebViewActicity extends AppCompatActivity {
    private FrameLayout backButton;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_main);
        WebView webView = (WebView) findViewById(R.id.wb);
        backButton = (FrameLayout) findViewById(R.id.fanhui);
        url = getIntent().getStringExtra("name");
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link reloads the initial page
                view.loadUrl(SeniorWebViewActicity.this.url);
                // Returning true tells the WebView that the navigation was handled here, so the
                // clicked URL itself is never loaded.
                return true;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
