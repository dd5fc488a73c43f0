/*
 * Sets mTitle and mWebView from the source through Finder. Both views are required, so a layout
 * lacking either one, or holding another type for it, fails at bind time.
 */
package com.evmenia.vssq.view.oneself;

import android.webkit.WebView;
import android.widget.TextView;

import com.evmenia.vssq.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * Binds the @BindView fields of NewWebViewActivity (called by NewWebViewActivity_ViewBinder) and
 * clears them on unbind.
 */
public class NewWebViewActivity_ViewBinding implements Unbinder {

    private NewWebViewActivity target;

    public NewWebViewActivity_ViewBinding(NewWebViewActivity target, Finder finder, Object source) {
        this.target = target;
        target.mTitle = finder.findRequiredViewAsType(source, R.id.webview_title, "field 'mTitle'", TextView.class);
        target.mWebView = finder.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        NewWebViewActivity target = this.target;
        // Only the first unbind works; the target is nulled below, so a second call throws, and
        // the binding no longer references the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mTitle = null;
        target.mWebView = null;
        this.target = null;
    }
}
