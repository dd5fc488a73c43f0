package com.evmenia.vssq.view.tencent;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding is delegated to TencentAdSplashActivity_ViewBinding, and a new one is created for each
 * bind call.
 */
public final class TencentAdSplashActivity_ViewBinder implements ViewBinder<TencentAdSplashActivity> {
    @Override
    public Unbinder bind(final Finder finder, final TencentAdSplashActivity target, Object source) {
        return new TencentAdSplashActivity_ViewBinding(target, finder, source);
    }
}
