package com.evmenia.vssq.view.oneself;

import app.core.NewWebViewActivityUnbinder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding is delegated to NewWebViewActivityUnbinder, and a new one is created for each bind call.
 */
public final class NewWebViewActivity_ViewBinder implements ViewBinder<NewWebViewActivity> {
    @Override
    public Unbinder bind(final Finder finder, final NewWebViewActivity target, Object source) {
        return new NewWebViewActivityUnbinder(target, finder, source);
    }
}
