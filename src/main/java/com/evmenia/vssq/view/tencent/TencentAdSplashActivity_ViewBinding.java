/*
 * Wires nine views of TencentAdSplashActivity's layout into its fields by id. Each view is looked
 * up as required and typed, with the field name as the error description. On unbind it sets them
 * all back to null and drops the activity. Once unbound, those activity fields are null, so
 * callbacks arriving later must not touch them. Every id must exist in the layout with the
 * matching type, or binding fails as the screen is created.
 */
package com.evmenia.vssq.view.tencent;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.widget.CanJumpSkipView;
import com.evmenia.vssq.widget.GifView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * Binds the @BindView fields of TencentAdSplashActivity (called by
 * TencentAdSplashActivity_ViewBinder) and clears them on unbind.
 */
public class TencentAdSplashActivity_ViewBinding implements Unbinder {

    private TencentAdSplashActivity target;

    public TencentAdSplashActivity_ViewBinding(TencentAdSplashActivity target, Finder finder, Object source) {
        this.target = target;
        target.mSplashContainer = finder.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
        target.mSkipView = finder.findRequiredViewAsType(source, R.id.skip_view, "field 'mSkipView'", CanJumpSkipView.class);
        // skip_null is a second CanJumpSkipView, bound only here and not by the native ad binding;
        // both skip views must exist in the layout.
        target.mSkipNull = finder.findRequiredViewAsType(source, R.id.skip_null, "field 'mSkipNull'", CanJumpSkipView.class);
        // tv_source must be an ImageView in this layout, or the typed lookup fails.
        target.mTvSource = finder.findRequiredViewAsType(source, R.id.tv_source, "field 'mTvSource'", ImageView.class);
        target.mRemoveAds = finder.findRequiredViewAsType(source, R.id.remove_ads, "field 'mRemoveAds'", TextView.class);
        target.mIvIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        target.mIconLoading = finder.findRequiredViewAsType(source, R.id.icon_loading, "field 'mIconLoading'", GifView.class);
        target.mIncludeLoading = finder.findRequiredViewAsType(source, R.id.include_loading, "field 'mIncludeLoading'", RelativeLayout.class);
        target.mTvPname = finder.findRequiredViewAsType(source, R.id.tv_pname, "field 'mTvPname'", TextView.class);
    }

    @Override
    public void unbind() {
        TencentAdSplashActivity target = this.target;
        // A second unbind throws, since the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mSplashContainer = null;
        target.mSkipView = null;
        target.mSkipNull = null;
        target.mTvSource = null;
        target.mRemoveAds = null;
        target.mIvIcon = null;
        target.mIconLoading = null;
        target.mIncludeLoading = null;
        target.mTvPname = null;
        this.target = null;
    }
}
