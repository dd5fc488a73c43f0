/*
 * Web page screen: it binds its title and WebView through ButterKnife and loads the URL extra with
 * JavaScript on. Back walks the page history, and the bindings are released in onDestroy.
 */
package com.evmenia.vssq.view.oneself;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.appbase.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Shows the page of the "URL" extra; with "HELP" set it is the help page.
 */
public class NewWebViewActivity extends BaseActivity {

    @BindView(R.id.webview_title)
    public TextView mTitle;
    @BindView(R.id.webview)
    public WebView mWebView;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_webview);
        // Binding must follow setContentView, or the required views are not found.
        unbinder = ButterKnife.bind(this);

        // Any non-null HELP value sets the help title; its content is not read.
        if (getIntent().getStringExtra("HELP") != null) {
            mTitle.setText("使用帮助");
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("URL");
        // Without a URL the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves only when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
