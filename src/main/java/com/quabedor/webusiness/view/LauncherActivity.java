/*
 * Decides where a launch goes: straight to the main launcher, to a target intent passed in by the
 * caller, through an ad activity, or, when authorization is required, to an activation form.
 * initData reads the caller's extras, then either routes at once or asks the AuthKeyPresenter to
 * check the key and waits behind a loading dialog. The presenter reports back through the two
 * setStatus overloads, and the first of them posts to the handler, so routing and form binding run
 * on the handler's thread. Routing depends on VIP status from LocalAdService, on launcherType and
 * on a launch counter kept in SettingsApplication; releaseResources drops pending messages and the
 * payment receiver.
 */
package com.quabedor.webusiness.view;

import app.core.AdConfig;
import app.core.AdHandlerThread;
import app.core.AdManager;
import app.core.AppConfig2;
import app.core.AppConstants;
import app.core.AppStateChecker;
import app.core.ActivityRouter;
import app.core.AdUtil;
import app.core.AuthKeyPresenter;
import app.core.DispatchView;
import app.core.LoadingDialog;
import app.core.LocalAdService;
import app.core.PayResultDialog;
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

public class LauncherActivity extends BaseAdsActivity implements DispatchView,View.OnClickListener{

    // Status codes reported by the presenter, also used as handler messages
    private static final int MSG_AD_AVAILABLE = 4369;
    private static final int MSG_CHECK_FINISHED = 8738;
    private static final int MSG_AD_NOT_IN_TIME = 13107;
    /**
     * Delay before routing once MSG_AD_AVAILABLE is reported; WAIT_FOR_RESPONSE is how long any
     * other status waits before the activity shows a network error and finishes.
     */
    private static final long LOADING_DURATION = 2000L;
    private static final long WAIT_FOR_RESPONSE = 8000L;

    private PayResultDialog payDialog;
    /**
     * These views are looked up only in bindViews, which runs only on MSG_CHECK_FINISHED;
     * showMessage and setStatus(int,String) guard them with null checks.
     */
    EditText authEdit;
    BroadcastReceiver payReceiver;
    TextView buyVipView,activateView;
    /**
     * Error code from the last pay-result broadcast; it stays -1 until one arrives, so a result of
     * 0 shows the general failure dialog unless a broadcast set it to 0.
     */
    int errCode=-1;
    /**
     * Stays RESULT_DENIED when the extra is absent, which makes launchMain open
     * MainLaucherActivity; RESULT_TIMEOUT together with a non-null targetIntent selects the
     * branches that forward to the target.
     */
    private int launcherType=AppConstants.RESULT_DENIED;
    private String targetPackage="";
    /**
     * When false, every forward to targetIntent is first redirected to a loading activity inside
     * targetPackage, with a fresh launch intent in the V.Extra.TargetIntent extra; it stays true
     * when the "run" extra is missing.
     */
    private boolean runNow=true;
    private Intent targetIntent;
    private LoadingDialog loadingDialog;

    /**
     * Bound to the looper of the thread that creates the activity; presenter statuses are turned
     * into messages here so dialogs, views and activity starts happen on that thread.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_CHECK_FINISHED:
                    // Hides the wait dialog shown by initData before the activation form is wired
                    // up.
                    if(null!=loadingDialog&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    bindViews();
                    break;
                case MSG_AD_NOT_IN_TIME:
                    // Reached only WAIT_FOR_RESPONSE ms after a status other than MSG_AD_AVAILABLE
                    // or MSG_CHECK_FINISHED.
                    ToastUtil.showError("当前网络异常，请退出后重新进入");
                    finish();
                    break;
                case MSG_AD_AVAILABLE:
                    try {
                        // A VIP goes to MainLaucherActivity unless this is a RESULT_TIMEOUT launch
                        // with a target, in which case the target itself is started; a non-VIP
                        // goes through goNext and may see an ad.
                        if (LocalAdService.getInstance().isVip()) {
                            if (launcherType != AppConstants.RESULT_TIMEOUT || targetIntent == null) {
                                Intent intent = new Intent();
                                intent.setClass(LauncherActivity.this, MainLaucherActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            } else {
                                if (!runNow) {
                                    // Launch WeChat through the private-space loading activity
                                    targetIntent.setComponent(new ComponentName(targetPackage, "com.godinsec.godinsec_private_space.loading.PrivateLoading"));
                                    targetIntent.removeExtra("V.Extra.TargetIntent");
                                    targetIntent.putExtra("V.Extra.TargetIntent",getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                                }
                                // The target is started in a new task, since its component may
                                // belong to another package.
                                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(targetIntent);
                            }
                            // Finishing with a zero transition takes this screen off the back
                            // stack without a visible animation.
                            finish();
                            overridePendingTransition(0, 0);
                        }else{
                            goNext();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                break;
            }
        }
    };


    @Override protected WeakHolder createPresenter(){
        return createLauncherPresenter();
    }
    protected AuthKeyPresenter createLauncherPresenter(){
        return new AuthKeyPresenter(this);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_dispatchads_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * MSG_AD_AVAILABLE records the activation time under AppConfig2.activeKey and routes after
     * LOADING_DURATION; MSG_CHECK_FINISHED shows the form at once; any other value, for example 0,
     * schedules the MSG_AD_NOT_IN_TIME exit after WAIT_FOR_RESPONSE.
     */
    @Override
    public void setStatus(int status) {
          if(status==MSG_AD_AVAILABLE){
              StatsReporter.putValue(AppConfig2.activeKey, "active", System.currentTimeMillis());
              if(null!=handler){
                  handler.sendEmptyMessageDelayed(MSG_AD_AVAILABLE,LOADING_DURATION);
              }
          }else if(status==MSG_CHECK_FINISHED){
              if(null!=handler){
                  handler.sendEmptyMessage(MSG_CHECK_FINISHED);
              }
          }else{
              if(null!=handler){
                  handler.sendEmptyMessageDelayed(MSG_AD_NOT_IN_TIME,WAIT_FOR_RESPONSE);
              }
          }
    }

    @Override protected void initData() {

        // Both messages are sent from one runnable, so the clean message sits ahead of the init
        // message in the ad thread's queue.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdHandlerThread.getHandler().sendEmptyMessage(AdHandlerThread.MSG_CLEAN);
                AdHandlerThread.getHandler().sendEmptyMessage(AdHandlerThread.MSG_INIT);
            }
        });
        // Each extra is read only when present, so missing ones keep the field defaults:
        // RESULT_DENIED, a null target, an empty package and runNow true.
        Intent intent = getIntent();
        if(null!=intent&&intent.hasExtra(AppConstants.adPositionKey)){
            launcherType = intent.getIntExtra(AppConstants.adPositionKey, AppConstants.RESULT_DENIED);
        }
        if(null!=intent&&intent.hasExtra(AppConstants.extraTargetIntent)){
            targetIntent= intent.getParcelableExtra(AppConstants.extraTargetIntent);
        }
        if(null!=intent&&intent.hasExtra(AppConstants.pkgKey)){
            targetPackage = intent.getStringExtra(AppConstants.pkgKey);
        }

        if(null!=intent&&intent.hasExtra("run")){
            runNow = intent.getBooleanExtra("run", true);
        }
        // Tags the forwarded intent with VIP state, ad availability, ad path and whether
        // targetPackage has the feature, under the keys "v", "l", "d" and "m", before any branch
        // can start it.
        if(targetIntent!=null){
            try {
                targetIntent.putExtra("v",LocalAdService.getInstance().isVip());
                targetIntent.putExtra("l",LocalAdService.getInstance().isAdAvailable());
                targetIntent.putExtra("d",LocalAdService.getInstance().getAdPath());
                targetIntent.putExtra("m",LocalAdService.getInstance().hasFeature(targetPackage));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Nothing is routed on this branch; the routing waits until judgeAuthorKey's outcome
        // reaches setStatus, and the loading dialog stays up until then.
        if(AppConfig2.getInstance().isAuthRequired()){
            if(null!=presenter){
                ((AuthKeyPresenter)presenter).judgeAuthorKey();
            }
            loadingDialog=new LoadingDialog(this);
            if(!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming BACK keeps the user from dismissing the dialog while the key check
                    // is pending.
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        return true;
                    }
                    return false;
                }
            });
        }else{
            // Without authorization, routing happens immediately and follows the same rules as the
            // MSG_AD_AVAILABLE handler case.
            try {
                if (LocalAdService.getInstance().isVip()) {
                    if (launcherType != AppConstants.RESULT_TIMEOUT || targetIntent == null) {
                        Intent mainIntent = new Intent();
                        mainIntent.setClass(this, MainLaucherActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(mainIntent);
                    } else {
                        if (!runNow) {
                            // Launch WeChat through the private-space loading activity
                            targetIntent.setComponent(new ComponentName(targetPackage, "com.godinsec.godinsec_private_space.loading.PrivateLoading"));
                            targetIntent.removeExtra("V.Extra.TargetIntent");
                            targetIntent.putExtra("V.Extra.TargetIntent",getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                        }
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(targetIntent);
                    }
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    goNext();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Runs from the MSG_CHECK_FINISHED case; it wires the form, requests the buy text and an
     * update check from the presenter, and registers payReceiver, which releaseResources later
     * unregisters.
     */
    private void bindViews(){
        authEdit=(EditText)findViewById(R.id.ed_authorization);
        buyVipView=(TextView)findViewById(R.id.tv_buyvip);
        activateView=(TextView)findViewById(R.id.tv_activate);
        buyVipView.setOnClickListener(this);
        activateView.setOnClickListener(this);
        if(null!=presenter){
            ((AuthKeyPresenter)presenter).fetchBuyMessage();
        }
        authEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The underline swaps between the empty and filled styles; setBounds is needed
                // because setCompoundDrawables draws each drawable at its own bounds, unlike
                // setCompoundDrawablesWithIntrinsicBounds.
                if(StringUtils.isEmpty(s)){
                    Drawable drawable = getResources().getDrawable(R.drawable.edit_text_line);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    authEdit.setCompoundDrawables(null, null, null, drawable);
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.edit_text_line_1);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    authEdit.setCompoundDrawables(null, null, null, drawable);
                }
            }
        });
         payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               // Bundle.getInt gives 0 when "errCode" is absent, so a broadcast with extras but no
               // code counts as code 0; the order query follows whatever the code is.
               if(null!=intent.getExtras()){
                   errCode=intent.getExtras().getInt("errCode");
               }
                if(null!=presenter){
                    ((AuthKeyPresenter)presenter).queryOrderStatus();
                }
            }
         };
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach payReceiver.
        filter.addAction("com.evmenia.vssq.request_wxpay_result");
        registerReceiver(payReceiver,filter);
        if(null!=presenter){
            ((AuthKeyPresenter)presenter).checkAppUpdate(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_buyvip:
                // Payment starts only when AdUtil.isWeChatAvailable() is true and a presenter
                // exists; otherwise the tap does nothing.
                if(null!=presenter&&AdUtil.isWeChatAvailable()){
                    ToastUtil.showSuccess("正在启动微信，请稍等");
                    ((AuthKeyPresenter)presenter).startPayment();
                }
                break;
            case R.id.tv_activate:
                // Surrounding whitespace is trimmed, so a key of only spaces counts as empty and
                // shows the error toast instead of reaching checkKey.
                String key=authEdit.getText().toString().trim();
                if(StringUtils.isEmpty(key)){
                    ToastUtil.showError("请输入授权码");
                }else {
                    if(null!=presenter){
                        ((AuthKeyPresenter)presenter).checkKey(key);
                    }
                }
                break;
        }
    }

    /**
     * Opens the main launcher by explicit package and class name and closes this screen, ignoring
     * launcherType and targetIntent.
     */
    @Override
    public void onKeyChecked() {
        ToastUtil.showSuccess("激活授权码成功");
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.evmenia.vssq","com.evmenia.vssq.view.MainLaucherActivity");
        intent.setComponent(cn);
        startActivity(intent);
        finish();
    }

    /**
     * Result 1 with a key fills the field and shows a success dialog with that key; 1 with an
     * empty key warns that the order is still being processed; 0 picks the pending-order dialog
     * when errCode is 0 and the failure dialog otherwise; other results do nothing.
     */
    @Override
    public void setStatus(int result,String key) {
        switch (result){
            case 1:
                if(!StringUtils.isEmpty(key)){
                    if(null!=authEdit){
                        authEdit.setText(key);
                    }
                    payDialog=new PayResultDialog(this,"授权码:"+key,R.mipmap.pay_succeed_icon,null, true);
                    if(!payDialog.isShowing()){
                        payDialog.show();
                    }
                }else{
                    ToastUtil.showWarning("因网络问题订单正在处理中，请联系客服");
                }
                break;
            case 0:
                 if(errCode==0){
                    payDialog=new PayResultDialog(this,getResources().getString(R.string.pay_def_message_one),R.mipmap.pay_order_dispose,null, false);
                }else{
                    payDialog=new PayResultDialog(this,getResources().getString(R.string.pay_def_message),R.mipmap.pay_def,null, false);
                }
                if(!payDialog.isShowing()){
                    payDialog.show();
                }
                break;
        }
    }

    @Override
    public void showMessage(String message) {
        if (null != buyVipView) {
            buyVipView.setText(message);
        }
    }

    /**
     * Used for non-VIP users; when an ad can be shown and AdManager has one for launcherType, a
     * RESULT_TIMEOUT launch with a target uses SettingsApplication.adLaunchCount to show the ad
     * only on some launches, while other launch types always go through the ad; otherwise
     * launchMain forwards without one.
     */
    protected void goNext(){
         AdInfo adInfo=AdManager.getInstance().getAdInfo(launcherType);
         if(AppStateChecker.canShowAd(SettingsApplication.getContext())&&adInfo!=null){
             if(launcherType==AppConstants.RESULT_TIMEOUT&&targetIntent!=null){
                 // With the default limit of 4 the counter runs 0 to 1 (ad shown), 2 and 3 (target
                 // started directly), 4 reset to 0 (direct), then 0 shows an ad again, so one ad
                 // per four forwarded launches; the counter lives in SettingsApplication, so it
                 // carries across activity instances.
                 if(SettingsApplication.adLaunchCount!=0){
                     SettingsApplication.adLaunchCount++;
                     int maxTimes= StatsReporter.getValue(AdConfig.ConfigKey.PREF_NAME,AdConfig.ConfigKey.LIMIT_KEY,4);
                     if(SettingsApplication.adLaunchCount>=maxTimes){
                         SettingsApplication.adLaunchCount=0;
                     }
                     if(!runNow){
                         // Launch WeChat through the private-space loading activity
                         targetIntent.setComponent(new ComponentName(targetPackage, "com.godinsec.godinsec_private_space.loading.PrivateLoading"));
                         targetIntent.removeExtra("V.Extra.TargetIntent");
                         targetIntent.putExtra("V.Extra.TargetIntent",getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                     }
                     targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     // The "n" extra marks forwards that skip the ad; the path through
                     // launchByAdInfo does not add it.
                     targetIntent.putExtra("n","n");
                     startActivity(targetIntent);
                     finish();
                     overridePendingTransition(0, 0);
                     return;
                 }
                 // Reached only when the counter is 0: the ad is shown and the counter moves to 1,
                 // so the next forwarded launch skips it.
                 SettingsApplication.adLaunchCount++;
             }
             launchByAdInfo(adInfo,adInfo.getActivityName());
         }else{
             launchMain();
         }
    }

    /**
     * Resolves the ad's activity name via ActivityRouter; on success it hands targetIntent and
     * launcherType to setPendingLaunch before opening the ad screen, and on failure it marks the
     * ad RESULT_CANCEL and falls back to launchMain.
     */
    private void launchByAdInfo(AdInfo adInfo,String name){
        Class nextActivity = ActivityRouter.getTargetClass(name);
        if (nextActivity != null) {
            setPendingLaunch(targetIntent, launcherType);
            startActivity(new Intent(this, nextActivity));
            finish();
            overridePendingTransition(0, 0);
        } else {
            AdManager.getInstance().updateAdStatus(launcherType,adInfo.getAdId(), AppConstants.RESULT_CANCEL);
            launchMain();
        }
    }

    /**
     * RESULT_DENIED opens MainLaucherActivity, RESULT_TIMEOUT with a target starts the target, and
     * any other combination starts nothing; every case finishes this activity.
     */
    private void launchMain(){
        if(launcherType==AppConstants.RESULT_DENIED){
            Intent intent = new Intent();
            intent.setClass(this, MainLaucherActivity.class);
            startActivity(intent);
        }else if(launcherType==AppConstants.RESULT_TIMEOUT&&targetIntent!=null){
            if(!runNow){
                // Launch WeChat through the private-space loading activity
                targetIntent.setComponent(new ComponentName(targetPackage, "com.godinsec.godinsec_private_space.loading.PrivateLoading"));
                targetIntent.removeExtra("V.Extra.TargetIntent");
                targetIntent.putExtra("V.Extra.TargetIntent",getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
            }
            targetIntent.putExtra("n","n");
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(targetIntent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override protected void releaseResources() {
        // Removing every pending message stops a delayed route or the MSG_AD_NOT_IN_TIME exit from
        // running after teardown.
        handler.removeCallbacksAndMessages(null);
        if(null!=loadingDialog&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // payReceiver is assigned only in bindViews, just before it is registered, so non-null
        // means it was registered.
        if(payReceiver!=null){

            unregisterReceiver(payReceiver);
        }
    }
}
