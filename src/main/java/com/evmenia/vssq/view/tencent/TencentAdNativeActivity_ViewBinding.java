/*
 * Wires nine views of TencentAdNativeActivity's layout into its fields by id. Each view is looked
 * up as required and typed, with the field name as the error description. On unbind it sets them
 * all back to null and drops the activity. After unbind those activity fields are null, so any
 * code that runs later in the activity must not touch them. The layout must hold every id with the
 * matching view type, or binding fails in onCreate.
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
 * Binds the @BindView fields of TencentAdNativeActivity (called by
 * TencentAdNativeActivity_ViewBinder) and clears them on unbind.
 */
public class TencentAdNativeActivity_ViewBinding implements Unbinder {

    private TencentAdNativeActivity target;

    public TencentAdNativeActivity_ViewBinding(TencentAdNativeActivity target, Finder finder, Object source) {
        this.target = target;
        target.mSplashContainer = finder.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
        target.mSkipView = finder.findRequiredViewAsType(source, R.id.skip_view, "field 'mSkipView'", CanJumpSkipView.class);
        target.mTvPname = finder.findRequiredViewAsType(source, R.id.tv_pname, "field 'mTvPname'", TextView.class);
        // tv_source must be an ImageView in this layout, or the typed lookup fails.
        target.mTvSource = finder.findRequiredViewAsType(source, R.id.tv_source, "field 'mTvSource'", ImageView.class);
        target.mRemoveAds = finder.findRequiredViewAsType(source, R.id.remove_ads, "field 'mRemoveAds'", TextView.class);
        target.mIvIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        // The loading animation is a GifView, which plays its movie on its own once a resource is
        // set.
        target.mIconLoading = finder.findRequiredViewAsType(source, R.id.icon_loading, "field 'mIconLoading'", GifView.class);
        target.mRlLoad = finder.findRequiredViewAsType(source, R.id.rl_load, "field 'mRlLoad'", RelativeLayout.class);
        target.mIncludeLoading = finder.findRequiredViewAsType(source, R.id.include_loading, "field 'mIncludeLoading'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        TencentAdNativeActivity target = this.target;
        // A second unbind throws, since the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mSplashContainer = null;
        target.mSkipView = null;
        target.mTvPname = null;
        target.mTvSource = null;
        target.mRemoveAds = null;
        target.mIvIcon = null;
        target.mIconLoading = null;
        target.mRlLoad = null;
        target.mIncludeLoading = null;
        this.target = null;
    }
}
