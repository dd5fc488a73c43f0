/*
 * A static pending pair hands a launch from one ad screen to the next: setPendingLaunch or
 * reportAd fills it, and the next screen's onCreate copies it and resets it, so each launch is
 * used once. Subclasses supply the layout and may supply a presenter. They override the empty
 * hooks for views, data, startup and cleanup.
 */
package com.evmenia.vssq.appbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppConstants;
import app.core.EventReporter;
import app.core.WeakHolder;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the start, dispatch and ad screens. onCreate takes over the pending launch (the screen
 * to go on to and the ad type, set by the screen before), attaches the presenter, shows the
 * layout and runs initViews, initData and initStartup in that order. onDestroy runs
 * releaseResources and detaches the presenter and the bound views.
 */
public abstract class BaseAdsActivity extends Activity {
    /**
     * Static and shared by every screen, so only one launch can be pending at a time. A second
     * setPendingLaunch before the next screen is created overwrites the first.
     */
    private static Intent pendingIntent;
    private static int pendingType = AppConstants.RESULT_DENIED;

    protected WeakHolder presenter;
    /**
     * The ad position of this launch: RESULT_DENIED from the launcher, RESULT_TIMEOUT for a
     * private space.
     */
    protected int adType;
    /**
     * Where to go after the ad; null means the desk.
     */
    protected Intent targetIntent;
    private Unbinder unbinder;

    /**
     * Hands the target and ad type to the next ad screen started by this one.
     */
    public static void setPendingLaunch(Intent intent, int type) {
        pendingIntent = intent;
        pendingType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetIntent = pendingIntent;
        adType = pendingType;
        // The reset means a screen started without a pending launch gets a null target and
        // RESULT_DENIED, never a stale one from an earlier hand-over.
        setPendingLaunch(null, AppConstants.RESULT_DENIED);
        presenter = createPresenter();
        if (presenter != null) {
            // The presenter is given this activity here and cleared again in onDestroy.
            presenter.set(this);
        }
        // A layout id of 0 skips setContentView, so the subclass must set its own content in a
        // hook.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initViews();
        initData();
        initStartup();
    }

    protected WeakHolder createPresenter() {
        return null;
    }

    protected abstract int getLayoutId();

    /**
     * Binds the @BindView fields of the screen.
     */
    protected void initViews() {
        // A subclass that overrides initViews without calling super leaves unbinder null;
        // onDestroy allows for that.
        unbinder = ButterKnife.bind(this);
    }

    protected void initData() {
    }

    protected void initStartup() {
    }

    /**
     * Passes this launch on to another ad screen: counts the hand-over and makes the target and
     * ad type the pending launch.
     */
    protected void reportAd(Intent intent, int type) {
        // The event name joins the screen's simple class name and the type. For example, a screen
        // class SplashAd handing over type 2 reports "AdRoute_SplashAd_2".
        EventReporter.getInstance().report("AdRoute_" + getClass().getSimpleName() + "_" + type);
        setPendingLaunch(intent, type);
    }

    protected void releaseResources() {
    }

    @Override
    protected void onDestroy() {
        // releaseResources runs first, while the presenter and bound views are still attached.
        releaseResources();
        if (presenter != null) {
            presenter.clear();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
