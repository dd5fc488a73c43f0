/*
 * Shows a full-screen native express ad as a launch screen, then moves on to the next screen.
 * After the base class has the permissions it calls loadAd, which looks up the AdInfo for adType
 * and asks for one ad sized to the whole display. Up to three load attempts are made before the ad
 * is marked RESULT_ERROR and another route is chosen. A loaded ad goes into mSplashContainer, and
 * the countdown, the remove-ads link and the click handlers are turned on. Every exit goes through
 * jumpToNext or startTargetActivity, guarded by waitingForAd (shared with a 6-second fallback
 * timer) and by resumed, which holds navigation back until the activity is in the foreground.
 */
package com.evmenia.vssq.view.tencent;

import app.core.ActivityRouter;
import app.core.AdManager;
import app.core.AdUtil;
import app.core.AppConstants;
import app.core.DisplayUtil;
import app.core.EventReporter;
import app.core.LocalAdService;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.godinsec.virtual.helper.proto.AdInfo;
import com.evmenia.vssq.R;
import com.evmenia.vssq.view.MainLaucherActivity;
import com.evmenia.vssq.widget.CanJumpSkipView;
import com.evmenia.vssq.widget.GifView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class TencentAdNativeActivity extends TencentSplashBaseActivity implements  View.OnClickListener,
        CanJumpSkipView.SkipCompleteCallBack, NativeExpressAD.NativeExpressADListener {
    /**
     * True until an ad is shown or navigation starts; onNoAD retries and the fallback timer in
     * scheduleTimeout act only while it is set.
     */
    private boolean waitingForAd = true;
    /**
     * Failed loads so far; the third failure stops retrying, so at most three loads are made.
     */
    private int failCount = 0;
    /**
     * Tracks foreground state and also records a pending jump: jumpToNext called while paused sets
     * it, and the next onResume then sees it true and jumps.
     */
    public boolean resumed = false;
    private boolean isDirect;
    /**
     * Set in initViews; onKeyDown measures the back-press window from it.
     */
    private long startTime;
    private long clickTime;

    /**
     * The ad view currently in mSplashContainer; it is destroyed when replaced and in onDestroy.
     */
    private NativeExpressADView nativeAdView;
    private NativeExpressAD nativeAD;

    private AdInfo adInfo;
    @BindView(R.id.splash_container)
    public FrameLayout mSplashContainer;
    @BindView(R.id.skip_view)
    public CanJumpSkipView mSkipView;
    @BindView(R.id.tv_pname)
    public TextView mTvPname;
    @BindView(R.id.tv_source)
    public ImageView mTvSource;
    @BindView(R.id.remove_ads)
    public TextView mRemoveAds;
    @BindView(R.id.iv_icon)
    public ImageView mIvIcon;
    @BindView(R.id.icon_loading)
    public GifView mIconLoading;
    @BindView(R.id.rl_load)
    public RelativeLayout mRlLoad;
    @BindView(R.id.include_loading)
    public RelativeLayout mIncludeLoading;

    /**
     * Finishes this activity when the delayed message from jumpToNext arrives, 500 ms after
     * targetIntent is started.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (this != null){
                finish();
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_tencent_native;
    }

    /**
     * The fallback timer starts first, so even a stalled load leaves this screen after 6 seconds.
     */
    @Override
    protected void initViews() {
        super.initViews();
        scheduleTimeout();
        // The countdown reports completion here only for adTypes other than RESULT_INVALID, the
        // same case in which onADLoaded shows it.
        if(adType != AppConstants.RESULT_INVALID){
            if(mSkipView != null){
                mSkipView.setSkipCompleteCallBack(this);
            }
        }
        if(adType != AppConstants.RESULT_DENIED){
            mIvIcon.setImageResource(R.mipmap.launcher_app_icon);
        } else {
            mIvIcon.setImageResource(R.mipmap.app_icon);
        }
        mIconLoading.setMovieResource(R.drawable.loading);
        mIncludeLoading.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();
    }

    /**
     * With no AdInfo for adType there is nothing to load, so it goes straight to jumpToNext.
     */
    @Override
    protected void loadAd() {
        adInfo = AdManager.getInstance().getAdInfo(adType);
        if(adInfo != null){
            isDirect = AdUtil.isDirectAd(adInfo.getActivityName());
            loadNativeAd();
        }else{
            jumpToNext();
            return;
        }
    }
    /**
     * The loader is created once and reused on retries; each call asks for one ad with loadAD(1).
     */
    private void loadNativeAd(){
        if(adInfo != null){
            if (nativeAD == null) {
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int width = metric.widthPixels;
                int height = metric.heightPixels;

                String posId = "";
                // RESULT_DENIED picks the first placement id, and every other adType picks the
                // second.
                if(AppConstants.RESULT_DENIED == adType){
                    posId = "YOUR_NATIVE_POS_ID_1";
                }else{
                    posId = "YOUR_NATIVE_POS_ID_2";
                }

                // 广告尺寸取整个屏幕大小
                ADSize adSize = new ADSize(DisplayUtil.toDp(this, width),
                        DisplayUtil.toDp(this, height));
                // This activity is the listener, so results arrive in onADLoaded or onNoAD.
                nativeAD = new NativeExpressAD(this, adSize, "YOUR_GDT_APP_ID",
                        posId, this);
            }
            nativeAD.loadAD(1);
        }

    }
    /**
     * On the first resume the flag is false and nothing happens; it is true here only if
     * jumpToNext ran while the activity was not in the foreground, and that deferred jump is
     * carried out now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(resumed){
            jumpToNext();
        }
        resumed = true;
    }

    /**
     * Clearing the flag makes a jumpToNext during the pause defer itself until the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }
    /**
     * Ignored once an ad has shown or navigation has begun. The first and second failures leave
     * failCount at 1 and 2 and reload; the third leaves it at 3, marks the ad RESULT_ERROR and
     * routes by the re-read AdInfo.
     */
    @Override
    public void onNoAD(AdError error) {
        if(waitingForAd && mSkipView != null){
            failCount++;
            if(failCount < 3){
                loadNativeAd();
            }else{
                if(adInfo != null){
                    AdManager.getInstance().updateAdStatus(adType, adInfo.getAdId(), AppConstants.RESULT_ERROR);
                    // Re-read after the error status is stored. If its getActivityName() maps to no
                    // class, or there is no entry, the screen falls back to jumpToNext.
                    AdInfo newAdInfo = AdManager.getInstance().getAdInfo(adType);
                    if(newAdInfo != null){
                        Class targetClass = ActivityRouter.getTargetClass(newAdInfo.getActivityName());
                        if(targetClass != null){
                            startTargetActivity(targetClass);
                        }else{
                            jumpToNext();
                        }
                    }else {
                        jumpToNext();
                    }
                }else{
                    jumpToNext();
                }
            }
        }
    }

    /**
     * RESULT_OK is stored as soon as the callback arrives, before the list or the views are
     * checked.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        EventReporter.getInstance().report("展示广点通原生广告");
        if(adInfo != null){
            AdManager.getInstance().updateAdStatus(adType, adInfo.getAdId(), AppConstants.RESULT_OK);
        }
        if(mSkipView != null && mTvSource != null && list.size() > 0){
            // The previous ad view is destroyed and the container cleared so that only the new ad
            // is shown.
            if (nativeAdView != null) {
                nativeAdView.destroy();
            }
            if (mSplashContainer.getVisibility() != View.VISIBLE) {
                mSplashContainer.setVisibility(View.VISIBLE);
            }
            if (mSplashContainer.getChildCount() > 0) {
                mSplashContainer.removeAllViews();
            }
            nativeAdView = list.get(0);
            mSplashContainer.addView(nativeAdView);
            nativeAdView.render();

            // Clearing the flag stops further retries in onNoAD and keeps the 6-second fallback
            // from jumping.
            waitingForAd = false;
            mTvSource.setVisibility(View.VISIBLE);
            mRemoveAds.setVisibility(View.VISIBLE);
            mRemoveAds.setOnClickListener(this);
            // For non-direct ads the skip view is clickable at once; for direct ads onADClicked
            // makes it clickable only after the ad is clicked.
            if(!isDirect){
                mSkipView.setOnClickListener(this);
            }
            if(adType != AppConstants.RESULT_INVALID){
                mSkipView.setVisibility(View.VISIBLE);
                // getShowTime() is divided by 1000, so 3500 gives 3 by integer division. Zero or less
                // falls back to 5.
                if(adInfo != null && adInfo.getShowTime() > 0){
                    mSkipView.setSkipTime(adInfo.getShowTime() / 1000);
                }else{
                    mSkipView.setSkipTime(5);
                }
                mSkipView.startTime();
            }
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    /**
     * Direct ads are marked RESULT_CLICKED and only then make the skip view clickable; other ads
     * are stored as RESULT_PENDING and then RESULT_CLICKED, in that order.
     */
    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        if(adInfo != null){
            if(isDirect){
                AdManager.getInstance().updateAdStatus(adType, adInfo.getAdId(), AppConstants.RESULT_CLICKED);
                if(mSkipView != null){
                    mSkipView.setOnClickListener(this);
                }
            }else{
                AdManager.getInstance().updateAdStatus(adType, adInfo.getAdId(), AppConstants.RESULT_PENDING);
                AdManager.getInstance().updateAdStatus(adType, adInfo.getAdId(), AppConstants.RESULT_CLICKED);
            }
        }
    }

    /**
     * Empties and hides the container without navigating, so leaving still depends on skip, the
     * countdown or the timeout.
     */
    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        if(mSplashContainer != null && mSplashContainer.getChildCount() > 0){
            mSplashContainer.removeAllViews();
            mSplashContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }

    /**
     * Navigates only while resumed; otherwise it sets resumed so that onResume performs the jump
     * later.
     */
    private void jumpToNext(){
        if(resumed){
            // With a targetIntent from the base class, the next screen is started and this one
            // finishes 500 ms later through timeoutHandler; once releaseResources has dropped the
            // handler, no finish message is sent.
            if(targetIntent != null){
                waitingForAd = false;
                startActivity(targetIntent);
                if(timeoutHandler != null){
                    timeoutHandler.sendEmptyMessageDelayed(1, 500);
                }
            }else{
                // Without a targetIntent the main launcher screen opens and this one finishes at
                // once.
                Intent intent = new Intent();
                intent.setClass(TencentAdNativeActivity.this, MainLaucherActivity.class);
                startActivity(intent);
                this.finish();
            }
        }else{
            resumed = true;
        }
    }

    /**
     * Reached after repeated load failures when the AdInfo names a routable activity; waitingForAd
     * is cleared first so the fallback timer cannot navigate as well.
     */
    private void startTargetActivity(Class targetClass){
        waitingForAd = false;
        reportAd(targetIntent, adType);
        Intent intent = new Intent(this, targetClass);
        startActivity(intent);
        this.finish();
    }

    /**
     * Clearing waitingForAd makes the pending fallback timer and any late onNoAD do nothing.
     */
    @Override
    protected void releaseResources() {
        waitingForAd = false;
        if(timeoutHandler != null){
            timeoutHandler = null;
        }
    }
    // 6秒后仍在等待广告则直接跳转
    public void scheduleTimeout() {
        // The runnable is posted on the main looper and never removed; waitingForAd alone decides
        // whether it jumps.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(waitingForAd){
                    jumpToNext();
                }
            }
        }, 6000);
    }

    /**
     * The skip view reaches here only after its click listener was set in onADLoaded or
     * onADClicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.remove_ads:
                Intent intent = new Intent();
                try {
                    // When LocalAdService reports ads available the purchase screen opens;
                    // otherwise the login screen opens with a from extra naming that purchase
                    // screen.
                    if(LocalAdService.getInstance().isAdAvailable()){
                        intent.setComponent(new ComponentName("com.evmenia.vssq","com.evmenia.vssq.ui.BuyVipActivity"));
                    }else {
                        intent.setComponent(new ComponentName("com.evmenia.vssq","com.quabedor.webusiness.ui.LoginActivity"));
                        intent.putExtra("from", "BuyVipActivity");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
            case R.id.skip_view:
                jumpToNext();
                break;
        }
    }

    /**
     * The countdown running out is handled the same as a skip.
     */
    @Override
    public void skipCompleteCallBack() {
        jumpToNext();
    }

    /**
     * Releases the ad view held in nativeAdView after the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(nativeAdView != null){
            nativeAdView.destroy();
        }
    }

    /**
     * Back presses are timed from startTime set in initViews; later presses and all other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickTime = System.currentTimeMillis();
            // 启动后5秒内屏蔽返回键
            if (clickTime - startTime < 5000) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
