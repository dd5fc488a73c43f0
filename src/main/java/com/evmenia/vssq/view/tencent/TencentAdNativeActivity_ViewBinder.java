package com.evmenia.vssq.view.tencent;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding is delegated to TencentAdNativeActivity_ViewBinding, and a new one is created for each
 * bind call.
 */
public final class TencentAdNativeActivity_ViewBinder implements ViewBinder<TencentAdNativeActivity> {
    @Override
    public Unbinder bind(final Finder finder, final TencentAdNativeActivity target, Object source) {
        return new TencentAdNativeActivity_ViewBinding(target, finder, source);
    }
}
