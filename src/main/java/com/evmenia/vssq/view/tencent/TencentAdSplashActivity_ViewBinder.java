package com.evmenia.vssq.view.tencent;

import app.core.TencentAdSplashActivityUnbinder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding is delegated to TencentAdSplashActivityUnbinder, and a new one is created for each bind
 * call.
 */
public final class TencentAdSplashActivity_ViewBinder implements ViewBinder<TencentAdSplashActivity> {
    @Override
    public Unbinder bind(final Finder finder, final TencentAdSplashActivity target, Object source) {
        return new TencentAdSplashActivityUnbinder(target, finder, source);
    }
}
