/*
 * Routes a launch request to one of several destinations. It reads the requested ad position, the
 * target intent, the target package and the run flag from the incoming intent. It then shows an
 * authorization-key screen, goes straight to the target or the main screen for VIP users, or hands
 * off to an ad activity. When authorization is required, the presenter reports back through
 * setStatus(int), which posts messages to the handler. The handler repeats the VIP check, shows
 * the key-entry views, or quits with a network error. Payment results arrive as a broadcast and
 * are passed to the presenter, which answers through setStatus(int, String).
 */
package com.quabedor.webusiness.view;

import app.core.AdHandlerThread;
import app.core.AdManager;
import app.core.ActivityRouter;
import app.core.AdUtil;
import app.core.AppConfig2;
import app.core.AppConstants;
import app.core.AppStateChecker;
import app.core.AuthKeyPresenter;
import app.core.DispatchView;
import app.core.LoadingDialog;
import app.core.LocalAdService;
import app.core.PayResultDialog;
import app.core.AdConfig;
import app.core.StatsReporter;
import app.core.StringUtils;
import app.core.TaskExecutor;
import app.core.ToastUtil;
import app.core.WeakHolder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.godinsec.virtual.helper.proto.AdInfo;
import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.appbase.BaseAdsActivity;
import com.evmenia.vssq.view.MainLaucherActivity;

public class DispatchAdsActivity extends BaseAdsActivity implements DispatchView,View.OnClickListener {

    private PayResultDialog resultDialog ;
    private LoadingDialog loadingDialog;

    EditText authorizationInput;
    TextView buyVipView,activateView;


    /**
     * Stays -1 until a payment broadcast carries an errCode; only the value 0 selects the first
     * failure text in setStatus(0, ...).
     */
    int payErrCode = -1 ;
    BroadcastReceiver payResultReceiver;

    /**
     * RESULT_DENIED makes launchMainAndFinish open the main screen. RESULT_TIMEOUT together with a
     * non-null targetIntent makes every path continue to targetIntent.
     */
    private int adType = AppConstants.RESULT_DENIED;
    private String targetPackage="";
    private Intent targetIntent = null;
    /**
     * When false, each launch path sends targetIntent to the PrivateLoading component inside
     * targetPackage and nests a fixed package's launch intent under "V.Extra.TargetIntent".
     */
    private boolean autoRun = true;


    @Override
    protected WeakHolder createPresenter() {
        return newPresenter();
    }

    protected AuthKeyPresenter newPresenter() {
        return new AuthKeyPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dispatchads_layout;
    }

    @Override
    protected void onResume(){
        super.onResume();
      }


    /**
     * 4369 stores the current time under "active" and repeats the VIP check after 2 s. 8738 shows
     * the key-entry views at once. Any other state ends the screen with a network error after 8 s.
     */
    @Override
    public void setStatus(int state) {
        if(state == 4369){
            StatsReporter.putValue(AppConfig2.prefName, "active", System.currentTimeMillis());
            if(handler != null) handler.sendEmptyMessageDelayed(4369, 2000);
        } else if(state == 8738){
            if(handler != null) {
                handler.sendEmptyMessage(8738);
            }
        } else {
            if(handler != null) handler.sendEmptyMessageDelayed(13107, 8000);
        }
    }

    @Override
    protected void initData() {
        // Clean and init are posted in that order from the same worker thread to one handler, so
        // initialisation always follows the clean.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdHandlerThread.getHandler().sendEmptyMessage(AdHandlerThread.MSG_CLEAN);
                AdHandlerThread.getHandler().sendEmptyMessage(AdHandlerThread.MSG_INIT);
            }
        });

        Intent intent = getIntent();
        // Each extra is read only when present, so a missing key keeps the field default.
        if (intent != null && intent.hasExtra(AppConstants.adPositionKey)) {
            adType = intent.getIntExtra(AppConstants.adPositionKey, AppConstants.RESULT_DENIED);
        }
        if(intent != null && intent.hasExtra(AppConstants.extraTargetIntent)){
            targetIntent = intent.getParcelableExtra(AppConstants.extraTargetIntent);
        }
        if(intent != null && intent.hasExtra(AppConstants.pkgKey)){
            targetPackage = intent.getStringExtra(AppConstants.pkgKey);
        }
        if(intent != null && intent.hasExtra("run")){
            autoRun = intent.getBooleanExtra("run",true);
        }
        // The VIP state, ad availability, ad path and per-package feature flag are put on
        // targetIntent under short keys before any branch can launch it. A RemoteException from
        // the service skips the remaining puts, so later keys are absent.
        if(targetIntent != null){
            try {
                targetIntent.putExtra("v", LocalAdService.getInstance().isVip());
                targetIntent.putExtra("l", LocalAdService.getInstance().isAdAvailable());
                targetIntent.putExtra("d", LocalAdService.getInstance().getAdPath());
                targetIntent.putExtra("m", LocalAdService.getInstance().hasFeature(targetPackage));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The presenter answers through setStatus(int), so the loading dialog stays up until
        // message 8738 dismisses it, or until message 4369 or 13107 finishes the activity.
        if(AppConfig2.getInstance().isAuthRequired()){
            /**
             * 融合授权码输入页面
             */
            if(presenter != null){
                ((AuthKeyPresenter) presenter).judgeAuthorKey();
            }
            loadingDialog = new LoadingDialog(this);
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the back key keeps the user from closing the loading dialog while
                    // the key check is pending.
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        return true;
                    }
                    return false;
                }
            });
        } else {
            try {
                if (LocalAdService.getInstance().isVip()) {
                    // Example: VIP with adType RESULT_TIMEOUT and a target intent starts the
                    // target in a new task. Any other case opens the main screen without
                    // animation. overridePendingTransition(0, 0) after finish suppresses the exit
                    // animation.
                    if (adType == AppConstants.RESULT_TIMEOUT && targetIntent != null) {
                        if(!autoRun){
                            targetIntent.setComponent(new ComponentName(targetPackage,"com.godinsec.godinsec_private_space.loading.PrivateLoading"));
                            targetIntent.removeExtra("V.Extra.TargetIntent");
                            targetIntent.putExtra("V.Extra.TargetIntent", getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                        }
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(targetIntent);
                    } else {
                        Intent intentFinal = new Intent();
                        intentFinal.setClass(this, MainLaucherActivity.class);
                        intentFinal.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intentFinal);
                    }
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    showAdOrLaunch();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only from handler message 8738, after the presenter asks for key entry. It wires the
     * buttons, the input underline, the payment-result receiver and the update check.
     */
    private void initAuthViews(){
        /**
         * 初始化授权码页面
         */
        authorizationInput = (EditText) findViewById(R.id.ed_authorization);
        buyVipView = (TextView) findViewById(R.id.tv_buyvip);
        activateView = (TextView) findViewById(R.id.tv_activate);

        buyVipView.setOnClickListener(this);
        activateView.setOnClickListener(this);

        if(presenter != null){
            ((AuthKeyPresenter) presenter).fetchBuyMessage();
        }
        authorizationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The underline drawable follows whether the input is empty. setBounds is needed
                // because setCompoundDrawables draws a drawable with the bounds it already has.
                if(StringUtils.isEmpty(s)){
                    Drawable drawable = getResources().getDrawable(R.drawable.edit_text_line);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    authorizationInput.setCompoundDrawables(null, null, null, drawable);
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.edit_text_line_1);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    authorizationInput.setCompoundDrawables(null, null, null, drawable);
                }
            }
        });

        payResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // errCode is read only when extras exist; otherwise payErrCode keeps its
                    // previous value. The order-status query runs either way.
                    if(intent.getExtras() != null){
                        payErrCode = intent.getExtras().getInt("errCode");
                    }
                    if(presenter != null) {
                        ((AuthKeyPresenter) presenter).queryOrderStatus();
                    }
                }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evmenia.vssq.request_wxpay_result");
        registerReceiver(payResultReceiver, filter);

        if(presenter != null) {
            ((AuthKeyPresenter) presenter).checkAppUpdate(this);
        }
    }

   @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_buyvip:
                // Payment starts only when a presenter exists and AdUtil.isWeChatAvailable() is
                // true; otherwise the click does nothing.
                if(presenter != null && AdUtil.isWeChatAvailable()){
                    ToastUtil.showInfo("正在启动微信，请稍等");
                    ((AuthKeyPresenter) presenter).startPayment();
                }
                break;
            case R.id.tv_activate:
                // The input is trimmed, so whitespace-only input counts as empty and shows the
                // error toast instead of a key check.
                String author = authorizationInput.getText().toString().trim();
                if(!StringUtils.isEmpty(author)){
                    if(presenter != null){
                        ((AuthKeyPresenter) presenter).checkKey(author);
                    }
                }else{
                    ToastUtil.showError("请输入授权码");
                }
                break;
        }

    }

    @Override
    public void onKeyChecked() {
        ToastUtil.showInfo("激活授权码成功");
        Intent intent = new Intent();
        // The main launcher is started by an explicit component name, then this screen finishes.
        ComponentName cmp = new ComponentName("com.evmenia.vssq", "com.evmenia.vssq.view.MainLaucherActivity");
        intent.setComponent(cmp);
        startActivity(intent);
        finish();
    }

    @Override
    public void setStatus(int flag,String authCode) {
        // Flag 0 shows a failure dialog, choosing the "one" message and icon when payErrCode is 0.
        // Flag 1 with a non-empty code copies the code into the input and shows it. Flag 1 with an
        // empty code shows a long toast. Other flags are ignored.
        switch(flag){
            case 0:
                if(payErrCode == 0){
                    resultDialog = new PayResultDialog(this, this.getResources().getString(R.string.pay_def_message_one),R.mipmap.pay_order_dispose,null,false);
                } else {
                    resultDialog = new PayResultDialog(this, this.getResources().getString(R.string.pay_def_message),R.mipmap.pay_def,null,false);
                }
                if(!resultDialog.isShowing()){
                    resultDialog.show();
                }
                break;
            case 1:
                if(!StringUtils.isEmpty(authCode)){
                    if(authorizationInput != null){
                        authorizationInput.setText(authCode);
                    }
                    resultDialog = new PayResultDialog(this, "授权码:" + authCode,R.mipmap.pay_succeed_icon,null,true);
                    if(!resultDialog.isShowing()){
                        resultDialog.show();
                    }
                }else {
                    ToastUtil.showLong("因网络问题订单正在处理中，请联系客服");
                }
                break;
        }
    }

    @Override
    public void showMessage(String text) {
         if(buyVipView != null){
            buyVipView.setText(text);
        }
    }

    /**
     * 执行生成广告之前的工作
     */
    protected void showAdOrLaunch(){
        // The ad is looked up by adType. If it is null, or canShowAd is false, no ad is shown and
        // launchMainAndFinish decides the destination.
        AdInfo adInfo = AdManager.getInstance().getAdInfo(adType);
        if(AppStateChecker.canShowAd(SettingsApplication.getContext()) && adInfo != null){
            if (adType == AppConstants.RESULT_TIMEOUT && targetIntent != null) {
                //Limit ad display times
                if(SettingsApplication.adLaunchCount == 0){
                    SettingsApplication.adLaunchCount++;
                }else{
                    SettingsApplication.adLaunchCount++;
                    int maxTimes = StatsReporter.getValue(AdConfig.ConfigKey.PREF_NAME, AdConfig.ConfigKey.LIMIT_KEY, 4);
                    if(SettingsApplication.adLaunchCount>= maxTimes) SettingsApplication.adLaunchCount = 0;
                    if(!autoRun) {
                        targetIntent.setComponent(new ComponentName(targetPackage,"com.godinsec.godinsec_private_space.loading.PrivateLoading"));
                        targetIntent.removeExtra("V.Extra.TargetIntent");
                        targetIntent.putExtra("V.Extra.TargetIntent", getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                    }
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // "n" is put only on target launches made without an ad, here and in
                    // launchMainAndFinish; the VIP paths never set it.
                    targetIntent.putExtra("n", "n");
                    startActivity(targetIntent);
                    finish();
                    overridePendingTransition(0, 0);
                    return;
                }
            }
            launchTargetActivity(adInfo, adInfo.getActivityName());
        }else{
            launchMainAndFinish();
        }
    }

    private void launchTargetActivity(AdInfo adInfo,String cls){
        // A known class makes setPendingLaunch hand targetIntent and adType to the base class
        // before the ad screen starts. An unknown name marks the ad RESULT_CANCEL and falls back
        // to launchMainAndFinish.
        Class<?> targetClass = ActivityRouter.getTargetClass(cls);
        if(targetClass != null){
            setPendingLaunch(targetIntent, adType);
            startActivity(new Intent(this, targetClass));
            finish();
            overridePendingTransition(0, 0);
        }else{
            AdManager.getInstance().updateAdStatus(adType, adInfo.getAdId(), AppConstants.RESULT_CANCEL);
            launchMainAndFinish();
        }
    }

    private void launchMainAndFinish(){
        // Any other adType, or RESULT_TIMEOUT with a null targetIntent, starts nothing; the
        // activity just finishes.
        if (adType == AppConstants.RESULT_DENIED) {
            Intent intent = new Intent();
            intent.setClass(this, MainLaucherActivity.class);
            startActivity(intent);
        } else if (adType == AppConstants.RESULT_TIMEOUT && targetIntent != null) {
            if(!autoRun){
                targetIntent.setComponent(new ComponentName(targetPackage, "com.godinsec.godinsec_private_space.loading.PrivateLoading"));
                targetIntent.removeExtra("V.Extra.TargetIntent");
                targetIntent.putExtra("V.Extra.TargetIntent", getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
            }
            targetIntent.putExtra("n", "n");
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(targetIntent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Receives the delayed messages posted by setStatus(int). Case 4369 repeats the VIP branch of
     * initData now that the key check has passed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4369:
                    try {
                        if (LocalAdService.getInstance().isVip()) {
                            if (adType == AppConstants.RESULT_TIMEOUT && targetIntent != null) {
                                if(!autoRun){
                                    targetIntent.setComponent(new ComponentName(targetPackage,"com.godinsec.godinsec_private_space.loading.PrivateLoading"));
                                    targetIntent.removeExtra("V.Extra.TargetIntent");
                                    targetIntent.putExtra("V.Extra.TargetIntent", getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                                }
                                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(targetIntent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(DispatchAdsActivity.this, MainLaucherActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            showAdOrLaunch();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13107:
                    // Reached 8 s after any unrecognised status; the screen closes with an error
                    // toast.
                    ToastUtil.showError("当前网络异常，请退出后重新进入");
                    finish();
                    break;
                case 8738:
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    initAuthViews();
                    break;
            }
        }
    };

    @Override
    protected void releaseResources() {
        // Drops the pending 2 s and 8 s messages, so none runs after teardown. The receiver is
        // non-null only if initAuthViews ran, so it is unregistered only when it was registered.
        handler.removeCallbacksAndMessages(null);
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if(payResultReceiver != null){
            unregisterReceiver(payResultReceiver);
        }
    }
}
