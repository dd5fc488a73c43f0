/*
 * Loads the url extra into a WebView with JavaScript on, and lets Back step through the page
 * history before leaving the screen.
 */
package com.evmenia.vssq.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmenia.vssq.R;
import com.evmenia.vssq.appbase.BaseActivity;

/**
 * The check-in (free VIP) page: shows the link given in the "url" extra.
 */
public class FreeVipActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_vip);
        webView = (WebView) findViewById(R.id.free_vip_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside this page rather than in a browser
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no url extra, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while one exists; only on the first page does it close
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
