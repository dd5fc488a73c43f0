/*
 * Shows a full-screen splash ad from the ad SDK as a launch screen, then moves on. After the base
 * class has the permissions it calls loadAd, which finds the AdInfo for adType and builds a
 * SplashAD bound to mSplashContainer and one of two skip views. Up to three builds are tried
 * before the ad is marked RESULT_ERROR and another route is chosen. When the ad shows, onADPresent
 * reveals the countdown, the remove-ads link and their handlers. Navigation runs through
 * jumpToNext or startTargetActivity, guarded by waitingForAd (shared with a 6-second fallback
 * timer) and by resumed, which defers jumps until the activity is in the foreground.
 */
package com.evmenia.vssq.view.tencent;

import app.core.ActivityRouter;
import app.core.AdManager;
import app.core.AdUtil;
import app.core.AppConstants;
import app.core.EventReporter;
import app.core.LocalAdService;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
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
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class TencentAdSplashActivity extends TencentSplashBaseActivity implements  View.OnClickListener,
        CanJumpSkipView.SkipCompleteCallBack, SplashADListener {
    /**
     * Cleared when the ad is shown or navigation starts; while it is set, onNoAD retries and the
     * fallback timer may jump.
     */
    private boolean waitingForAd = true;
    private int failCount = 0;
    /**
     * Foreground flag that also records a jump deferred by jumpToNext while paused; onResume
     * carries that jump out.
     */
    public boolean resumed = false;
    private boolean isDirect;
    private long startTime;
    private long clickTime;
    /**
     * Replaced by a new SplashAD on each attempt in loadSplashAd.
     */
    private SplashAD splashAD;
    private AdInfo adInfo;

    @BindView(R.id.splash_container)
    public FrameLayout mSplashContainer;
    @BindView(R.id.skip_view)
    public CanJumpSkipView mSkipView;
    /**
     * Handed to the SDK as its skip view for direct ads, in place of mSkipView.
     */
    @BindView(R.id.skip_null)
    public CanJumpSkipView mSkipNull;
    @BindView(R.id.tv_source)
    public ImageView mTvSource;
    @BindView(R.id.remove_ads)
    public TextView mRemoveAds;
    @BindView(R.id.iv_icon)
    public ImageView mIvIcon;
    @BindView(R.id.icon_loading)
    public GifView mIconLoading;
    @BindView(R.id.include_loading)
    public RelativeLayout mIncludeLoading;
    @BindView(R.id.tv_pname)
    public TextView mTvPname;
    /**
     * Finishes the activity when the delayed message from jumpToNext arrives, 500 ms after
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
        return R.layout.activity_tencent_splash;
    }

    /**
     * The 6-second fallback starts before anything else; the countdown callback is wired only for
     * adTypes other than RESULT_INVALID.
     */
    @Override
    protected void initViews() {
        super.initViews();
        scheduleTimeout();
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
     * Without an AdInfo for adType no ad is requested and jumpToNext runs directly.
     */
    @Override
    protected void loadAd() {
        adInfo = AdManager.getInstance().getAdInfo(adType);
        if(adInfo != null){
            isDirect = AdUtil.isDirectAd(adInfo.getActivityName());
            loadSplashAd();
        }else{
            jumpToNext();
            return;
        }
    }
    /**
     * Each call builds a new SplashAD with this activity as listener, so results arrive through
     * onADPresent or onNoAD.
     */
    private void loadSplashAd(){
        if(adInfo != null){
            String posId = "";
            if(AppConstants.RESULT_DENIED == adType){
                posId = "YOUR_SPLASH_POS_ID_1";
            }else{
                posId = "YOUR_SPLASH_POS_ID_2";
            }
            // Direct ads give the SDK mSkipNull and leave mSkipView without a click listener until
            // onADClicked; other ads give it mSkipView and make that view clickable now.
            if(isDirect){
                splashAD = new SplashAD(this, mSplashContainer, mSkipNull,
                        "YOUR_GDT_APP_ID", posId, this, 0);
            }else{
                splashAD = new SplashAD(this, mSplashContainer, mSkipView,
                        "YOUR_GDT_APP_ID", posId, this, 0);

                if(mSkipView != null){
                    mSkipView.setOnClickListener(this);
                }

            }
        }

    }
    /**
     * Jumps only if jumpToNext was deferred while the activity was not in the foreground; the
     * first resume just sets the flag.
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
     * Lets a jumpToNext made during the pause defer itself to the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * RESULT_OK is stored before the view checks; the rest runs only when all four views are
     * bound.
     */
    @Override
    public void onADPresent() {
        EventReporter.getInstance().report("展示广点通广告");
        if(adInfo != null){
            AdManager.getInstance().updateAdStatus(adType, adInfo.getAdId(), AppConstants.RESULT_OK);
        }
        if(mSkipView != null && mSkipNull != null && mTvSource != null && mRemoveAds != null){
            // Stops retries and the fallback timer from acting now that the ad is on screen.
            waitingForAd = false;
            mTvSource.setVisibility(View.VISIBLE);
            mRemoveAds.setVisibility(View.VISIBLE);
            mRemoveAds.setOnClickListener(this);
            if(!isDirect){
                mSkipView.setOnClickListener(this);
            }
            // Both skip views are shown only for adTypes other than RESULT_INVALID, the same case
            // in which initViews set the countdown callback.
            if(adType != AppConstants.RESULT_INVALID){
                mSkipView.setVisibility(View.VISIBLE);
                mSkipNull.setVisibility(View.VISIBLE);
                // getShowTime() is divided by 1000, so 3500 gives 3. Zero or less falls back to 5.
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
    public void onADDismissed() {

    }

    /**
     * Does nothing after an ad has shown or navigation has started. The first and second failures
     * reload with failCount at 1 and 2; the third marks RESULT_ERROR, re-reads the AdInfo and
     * opens its routed activity, or falls back to jumpToNext.
     */
    @Override
    public void onNoAD(AdError adError) {
        if(waitingForAd && mSkipView != null && mSkipNull != null){
            failCount++;
            if(failCount < 3){
                loadSplashAd();
            }else{
                if(adInfo != null){
                    AdManager.getInstance().updateAdStatus(adType, adInfo.getAdId(), AppConstants.RESULT_ERROR);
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
     * Direct ads become RESULT_CLICKED and then make the skip view clickable; other ads are stored
     * as RESULT_PENDING and then RESULT_CLICKED.
     */
    @Override
    public void onADClicked() {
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

    @Override
    public void onADTick(long l) {

    }

    /**
     * While resumed, it opens targetIntent and finishes 500 ms later, or opens the main launcher
     * and finishes at once; while not resumed it only sets the flag so that onResume performs the
     * jump.
     */
    private void jumpToNext(){
        if(resumed){
            if(targetIntent != null){
                waitingForAd = false;
                startActivity(targetIntent);
                if(timeoutHandler != null){
                    timeoutHandler.sendEmptyMessageDelayed(1, 500);
                }
            }else{
                Intent intent = new Intent();
                intent.setClass(TencentAdSplashActivity.this, MainLaucherActivity.class);
                startActivity(intent);
                this.finish();
            }
        }else{
            resumed = true;
        }
    }

    /**
     * Clearing waitingForAd silences the fallback timer and late onNoAD calls; with the handler
     * dropped, jumpToNext no longer schedules a delayed finish.
     */
    @Override
    protected void releaseResources() {
        waitingForAd = false;
        if(timeoutHandler != null){
            timeoutHandler = null;
        }
    }


    /**
     * The skip view reaches here only once its listener is set in loadSplashAd, onADPresent or
     * onADClicked. Remove-ads opens the purchase screen if LocalAdService reports ads available,
     * and otherwise the login screen with a from extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.remove_ads:
                Intent intent = new Intent();
                try {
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

    @Override
    public void skipCompleteCallBack() {
        jumpToNext();
    }
    /**
     * Clears waitingForAd before leaving so the fallback timer cannot start a second navigation.
     */
    private void startTargetActivity(Class targetClass){
        waitingForAd = false;
        reportAd(targetIntent, adType);
        Intent intent = new Intent(this, targetClass);
        startActivity(intent);
        this.finish();
    }


    // 6秒后仍在等待广告则直接跳转
    public void scheduleTimeout() {
        // The runnable is posted on the main looper and never removed; waitingForAd decides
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
     * Back is swallowed within 5000 ms of the startTime set in initViews; after that, and for all
     * other keys, the default handling applies.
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
