package com.evmenia.vssq.view.oneself;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding is delegated to NewWebViewActivity_ViewBinding, and a new one is created for each bind
 * call.
 */
public final class NewWebViewActivity_ViewBinder implements ViewBinder<NewWebViewActivity> {
    @Override
    public Unbinder bind(final Finder finder, final NewWebViewActivity target, Object source) {
        return new NewWebViewActivity_ViewBinding(target, finder, source);
    }
}
