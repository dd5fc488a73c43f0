/*
 * Runs the launcher home screen: a paged grid of app entries, a top ad banner, a TM ad view and a
 * cleanup animation that ends in a result dialog. LauncherPresenter loads data and calls back
 * through the LauncherView methods (showApps, showAvatarResult, showError, setUpdateState,
 * showUMengInfo). AppEvent messages from EventBus arrive on the main thread, and a local VIP
 * broadcast receiver triggers reloads, installs and dialogs. VIP and ad availability are queried
 * from LocalAdService at resume, at view setup and while the list is built, so ad views and the
 * extra entries depend on that remote state. createPresenter supplies a LauncherPresenter, and
 * presenter is cast to that type wherever it is used.
 */
package com.evmenia.vssq.view;

import app.core.AdConfig;
import app.core.AdHandlerThread;
import app.core.AdManager;
import app.core.LauncherAppStore;
import app.core.AdUtil;
import app.core.AppConfig2;
import app.core.AppClickListener;
import app.core.AppConstants;
import app.core.AppInitializer;
import app.core.AppStateChecker;
import app.core.AppUpdater;
import app.core.BannerListener;
import app.core.BasePresenter;
import app.core.EventReporter;
import app.core.GuideDialog;
import app.core.IoUtils;
import app.core.KeyConstants;
import app.core.LauncherAppComparator;
import app.core.LauncherCallback;
import app.core.LauncherPagerAdapter;
import app.core.LauncherPresenter;
import app.core.LauncherView;
import app.core.LocalAdService;
import app.core.LogWriter;
import app.core.ProcessCleaner;
import app.core.ResultDialog;
import app.core.ScanDialog;
import app.core.SpUtil;
import app.core.StringUtils;
import app.core.TaskExecutor;
import app.core.ToastUtil;
import app.core.UpdateDialog;
import app.core.UserManager;
import app.core.VipStatusDialog;
import app.core.DisplayUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.ta.sdk.TMAwView;
import com.db.ta.sdk.TmListener;
import com.godinsec.bannerlib.view.BannerView;
import com.godinsec.virtual.helper.proto.AdInfo;
import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.AppEvent;
import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.bean.UMengVersionUpdataInfo;
import com.evmenia.vssq.bean.VipInfoBean;
import com.evmenia.vssq.net.bean.GetAvatarAppUrlResponseBean;
import com.evmenia.vssq.ui.BuyVipActivity;
import com.evmenia.vssq.ui.FreeVipActivity;
import com.evmenia.vssq.ui.PersonalCenterActiivty;
import com.evmenia.vssq.view.oneself.NewWebViewActivity;
import com.evmenia.vssq.widget.GlideImageLoader;
import com.quabedor.webusiness.ui.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainLaucherActivity extends MVPBaseActivity implements LauncherView, LauncherCallback {
    private static final String TAG = "MainLaucherActivity";
    /**
     * Request code for the accessibility settings screen. onActivityResult matches only this code
     * and then continues the update flow whatever the resultCode is.
     */
    private static final int REQ_CODE_GO_CONFIG = 100;

    /**
     * 广告位 ID，按实际配置填写
     */
    private static final int TM_AD_SLOT_ID = 0;



    public static List<String> sPackageNames = new ArrayList<>();

    private ViewPager viewPager; //展示列表view
    private LauncherPagerAdapter adapter; // 展示列表适配器
    private LinearLayout pointLayout; // 小圆点布局
    /**
     * The last list handed to showApps, after sorting and after the check-in and custom entries
     * were added. checkFrameUpdate, LauncherAppStore.setup and setUpdateState all read this list.
     */
    private ArrayList<LauncherApp> appList;
    /**
     * Set by AppEvent action 6. onResume uses it only on OPPO devices and then resets it to "", so
     * the making screen opens once per event.
     */
    private String pendingAppName;
    private ScanDialog scanDialog;
    private ResultDialog resultDialog;
    private TextView scanResult1;
    private TextView scanResult2;
    /**
     * Assigned in initData. Both optimize dialogs are built with it, so showOptimizeDialog relies
     * on initData having run first.
     */
    private Context context;
    private ProcessCleaner cleanTask;
    /**
     * Created in initViews. onResult draws the speed-up percent from it.
     */
    private Random random;
    private BannerView topBanner;

    /**
     * 广告视图
     */
    private TMAwView tmAdView;

    boolean isVip;

    private List<String> adImages;
    private AdInfo topAdInfo;
    private AdInfo cleanAdInfo;
    /**
     * adIds and adLinks are fields, not locals. Each showBannerAd call that finds images
     * overwrites them, and the listeners of both banners read whatever values are current when
     * they fire.
     */
    private int[] adIds;
    private List<String> adLinks;
    private BannerListener bannerListener;
    private int bannerWidth;
    /**
     * Smaller of the screen's width and height in pixels. The top banner height is derived from it
     * as minScreenSize * 300 / 1080: a 1080x1920 screen gives 300 px and a 720x1280 screen gives
     * 200 px.
     */
    private int minScreenSize;

    private BannerView resultBanner;

    // 已上报过展示的广告ID
    private ArrayList<Integer> shownAdIds = new ArrayList<>();
    private TextView versionText;
    private GuideDialog guideDialog;
    private Toast toast;
    private LauncherApp pendingApp;
    /**
     * Stays true until showGuideIfNeeded calls checkFrameUpdate, which it does once, and only
     * while no guide dialog exists.
     */
    private boolean firstGuideShown = true;
    /**
     * On the first showApps with network, the app version is checked instead of the guide. Later
     * calls go to the guide directly.
     */
    private boolean firstLoad = true;
    private VipStatusDialog vipDialog;
    private VipChangeReceiver receiver;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to the protected buildPresenter, so a subclass can return its own
        // LauncherPresenter.
        return buildPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();


        try {
            // A RemoteException from the ad service skips only this block; the manufacturer check
            // and the resume report below still run.
            if (LocalAdService.getInstance().isAdAvailable()){
                // One second after every resume while ads are available, MSG_CLEAN goes to the ad
                // handler thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdHandlerThread.getHandler().sendEmptyMessage(AdHandlerThread.MSG_CLEAN);
                    }
                },1000);

                // For VIP users the TM ad view is hidden, destroyed and nulled. The null check in
                // onDestroy then skips it.
                if (LocalAdService.getInstance().isVip()){
                    if (tmAdView != null){
                        tmAdView.setVisibility(View.GONE);
                        tmAdView.destroy();
                        tmAdView=null;
                    }
                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        String manufacturer = Build.MANUFACTURER;
        // Both case spellings of the manufacturer are accepted. On other manufacturers
        // pendingAppName is left as it is.
        if (!TextUtils.isEmpty(pendingAppName) && ("OPPO".equals(manufacturer) || "oppo".equals(manufacturer))) {
            ToastUtil.show("正在为您制作新版本");
            Intent intent = new Intent(this, MakingFsActivity.class);
            intent.putExtra("app_name", pendingAppName);
            startActivity(intent);
            pendingAppName = "";
        }
        AppConfig2.getInstance().reportResume();
    }

    protected LauncherPresenter buildPresenter() {
        return new LauncherPresenter(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means a later getIntent returns the newest launch intent
        // rather than the first one.
        setIntent(intent);
    }

    @Override
    protected void initViews() {
        try {
            // Reads the app label only for the report. If the package lookup fails, the report is
            // skipped and view setup continues.
            String appName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).applicationInfo.loadLabel(
                    this.getPackageManager()).toString();
            EventReporter.getInstance().report("展示" + appName + "桌面");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        topBanner = (BannerView) findViewById(R.id.bv);
        viewPager = (ViewPager) findViewById(R.id.vp_recommend);
        pointLayout = (LinearLayout) findViewById(R.id.ll_point);
        versionText = (TextView) findViewById(R.id.tv_version);
        tmAdView = (TMAwView) findViewById(R.id.TMAw1);
        random = new Random();

        // Uses the shorter screen side so the banner height does not depend on orientation. For
        // example, a 1920x1080 landscape screen still yields 1080.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        minScreenSize = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        if (heightPixels < minScreenSize) {
            minScreenSize = heightPixels;
        }

        // Runs on a worker thread and returns immediately; the banner is filled later on the UI
        // thread.
        loadBannerAd();



        try {
            // The TM ad is loaded only for non-VIP users. If the VIP check throws, no TM ad is
            // loaded.
            if (!LocalAdService.getInstance().isVip()){

                loadTmAd();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; onMessageEvent receives AppEvent posts
        // only between the two.
        EventBus.getDefault().register(this);
        context = this;

        // presenter is null-checked only on this line. The casts further down assume it is set.
        if (presenter != null)
            ((LauncherPresenter) presenter).initDefaultApps();

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        versionText.setText(SettingsApplication.getInstance().getVersionName());
        ((LauncherPresenter) presenter).loadUpdateInfo();

        ((LauncherPresenter) presenter).registerAppObserver();

        try {
            // setVipState only stores the flag. The VIP query is repeated for syncConfig below, so
            // a RemoteException in one does not stop the other.
            setVipState(LocalAdService.getInstance().isVip());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            if (LocalAdService.getInstance().isVip()) {
                AppConfig2.getInstance().syncConfig();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // 激活vip
        receiver = new VipChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quabedor.webusiness.ActivateVipReceiver");
        intentFilter.addAction("com.quabedor.webusiness.vipchange");
        LocalBroadcastManager.getInstance(SettingsApplication.getInstance()).registerReceiver(receiver, intentFilter);
        LogWriter.init(AppConstants.storageDir);
    }

    @Override
    public void setAccessibleEnabled(boolean returnBack) {

        // Does nothing when accessibility is already enabled. In that case onActivityResult is not
        // triggered from here, so proceedWithUpdate does not run through this path.
        if (!IoUtils.isAccessibilityEnabled(this)) {
            Intent accessibleIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            if (returnBack) {
                // With REQ_CODE_GO_CONFIG, coming back from the settings screen runs
                // proceedWithUpdate in onActivityResult.
                startActivityForResult(accessibleIntent, REQ_CODE_GO_CONFIG);
            } else {
                startActivity(accessibleIntent);
            }
            // About 100 ms after the settings screen is started, AccessibleTipActivity opens on
            // top of it as a hint.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainLaucherActivity.this, AccessibleTipActivity.class);
                    MainLaucherActivity.this.startActivity(intent);
                }
            }, 100);
        }
    }

    private void addCheckInEntry(ArrayList<LauncherApp> apps) {
        // Sorts first, then appends, so the check-in entry always comes after every entry present
        // when this method is called. Status "1" and an empty local path mark it as a link entry;
        // its link is opened by FreeVipActivity.
        Collections.sort(apps, new LauncherAppComparator());
        LauncherApp newApp = new LauncherApp();
        newApp.setPck("com.evmenia.vssq.attendancevip");
        newApp.setName("签到领会员");
        newApp.setLocal_path("");
        newApp.setApp_link("https://app.example/share/sa/");
        newApp.setStatus("1");
        apps.add(newApp);
    }

    /**
     * 桌面数据回调
     */
    @Override
    public void showApps(ArrayList<LauncherApp> apps) {
        // Final order: sorted apps, then the check-in entry (for logged-in or VIP users), then the
        // custom "0" list for non-VIP users. Custom entries are appended unsorted after the
        // check-in entry.
        Collections.sort(apps, new LauncherAppComparator());

        try {
            if (UserManager.getInstance().isLoggedIn() || LocalAdService.getInstance().isVip())
                addCheckInEntry(apps);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            if (!LocalAdService.getInstance().isVip()){
                ArrayList<LauncherApp> customApps = UserManager.getInstance().getAppList("0",null);
                if (customApps != null && customApps.size() > 0)
                    apps.addAll(customApps);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        appList = apps;
        adapter = new LauncherPagerAdapter(this, apps);

        adapter.setClickListener(new AppClickListener() {
            @Override
            public void onAppClick(View view) {
                // The check-in entry is matched by its package string. Logged-in users go to
                // FreeVipActivity with its link; everyone else goes to LoginActivity.
                LauncherApp tmp = (LauncherApp) view.getTag();
                if ("com.evmenia.vssq.attendancevip".equals(tmp.getPck())) {
                    if (UserManager.getInstance().isLoggedIn()) {
                        Intent serverIntent = new Intent(MainLaucherActivity.this, FreeVipActivity.class);
                        serverIntent.putExtra("url", tmp.getApp_link());
                        startActivity(serverIntent);
                        return;
                    } else {
                        Intent serverIntent = new Intent(MainLaucherActivity.this, LoginActivity.class);
                        MainLaucherActivity.this.startActivity(serverIntent);
                        return;
                    }
                }

                // Entries with an empty name do nothing on click.
                if (!TextUtils.isEmpty(tmp.getName())) {
                    if (IoUtils.isPackageInstalled(MainLaucherActivity.this, tmp.getPck())) {
                        // Keeps the stored version in step with the installed one. For example,
                        // installed versionCode 12 and stored "10" means the entry is saved with
                        // "12".
                        int version = IoUtils.getPackageInfo(tmp.getPck()).versionCode;
                        int local_version = Integer.parseInt(tmp.getVerson());
                        if (version > local_version) {
                            //更新一下版本号
                            tmp.setVerson("" + version);
                            UserManager.getInstance().updateApp(tmp);
                        }
                        // This branch is taken first when the com.tencent.mm package is missing.
                        // Otherwise, if AppInitializer's latest version exceeds the stored one
                        // (for example 15 > 12), the update flow runs instead of launching the
                        // app.
                        if (!IoUtils.isPackageInstalled(SettingsApplication.getInstance(), "com.tencent.mm")) {
                            showToast("请先将微信下载在手机中哟~");
                        } else if (AppInitializer.getLatestVersion() > Integer.parseInt(tmp.getVerson())) {
                            LinkedList<LauncherApp> launcherApps = SettingsApplication.getInstance().getPendingUpdateApps();
                            // If updates are already queued, the update dialog is shown; otherwise
                            // checkFrameUpdate decides on the current appList.
                            if (launcherApps != null && launcherApps.size() > 0){
                                ((LauncherPresenter) presenter).showUpdateAppDialog(MainLaucherActivity.this);
                            }else {
                                ((LauncherPresenter) presenter).checkFrameUpdate(MainLaucherActivity.this, appList);
                            }
                        } else {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(tmp.getPck());
                            startActivity(launchIntent);
                        }
                    } else {
                        // An entry whose package is not installed starts the making flow, with the
                        // same checks as the make button.
                        startMaking();
                    }
                }
            }

            @Override
            public void onAppLongClick(View view) {
                LauncherApp tmp = (LauncherApp) view.getTag();
                // The popup appears only for named entries whose package is installed. Long clicks
                // on other entries are ignored.
                if (!TextUtils.isEmpty(tmp.getName())) {
                    if (IoUtils.isPackageInstalled(MainLaucherActivity.this, tmp.getPck())) {
                        ((LauncherPresenter) presenter).showAppPopup(tmp, MainLaucherActivity.this, view);
                    }
                }
            }
        });

        if (viewPager != null) {
            viewPager.setAdapter(adapter);

            //初始化时 检查界面容器
            if ((Boolean) SpUtil.get(this, KeyConstants.getGuideKey(), true)) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewPager.getChildCount() > 0) {
                            LinearLayout layout = (LinearLayout) viewPager.getChildAt(0);
                            if (layout != null && layout.getChildCount() > 0) {
                                RecyclerView rv = (RecyclerView) layout.getChildAt(0);
                                if (rv != null && rv.getChildCount() > 0) {
                                    LauncherAppStore.attachView(rv.getLayoutManager().getChildAt(0));
                                }
                                LauncherAppStore.attachActivity(MainLaucherActivity.this);
                            }
                        }
                    }
                });
            }
        }

        // Called even when viewPager is null, and always with the final appList.
        LauncherAppStore.setup(this, viewPager, pointLayout, appList);

        // Without network, the guide is shown right away. With network, the first load checks the
        // app version first; setUpdateState later shows the guide unless the state is 1.
        if (!AppStateChecker.isNetworkAvailable(SettingsApplication.getInstance())) {
            showGuideIfNeeded(apps);
        } else {
            if (firstLoad) {
                //先检查更新app
                if (presenter != null)
                    ((LauncherPresenter) presenter).checkAppVersion(this);
                firstLoad = false;
            } else {
                showGuideIfNeeded(apps);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus before the presenter's dialogs and observer are released, so
        // late events do not reach a detached presenter.
        EventBus.getDefault().unregister(this);
        // Clears the download flag so a download that never finished is not reported as running
        // after this screen is gone.
        SettingsApplication.getInstance().setDownloading(false);
        ((LauncherPresenter) presenter).dismissAllDialogs();
        presenter.detachView();
        ((LauncherPresenter) presenter).unregisterAppObserver();
        // Both banners are released and nulled. A top-banner load still in progress then reaches
        // showBannerAd with null and does nothing.
        if (topBanner != null) {
            topBanner.removeAllViews();
            topBanner.release();
            topBanner = null;
        }

        if (resultBanner != null) {
            resultBanner.removeAllViews();
            resultBanner.release();
            resultBanner = null;
        }

        if (null != tmAdView) {
            tmAdView.setVisibility(View.GONE);
            tmAdView.destroy();
        }
        if (receiver != null)
            LocalBroadcastManager.getInstance(SettingsApplication.getInstance()).unregisterReceiver(receiver);

        AppUpdater.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        // Dispatches on the event's action code. Code 2 runs handleAppEvent; 6 stores the app name
        // and reloads the apps; 9 installs the APK at the path in the event object; 11 handles a
        // download failure; 13 shows the VIP dialog. Any other code is ignored.
        switch (event.getAction()) {
            case 2:
                handleAppEvent();
                break;
            case 6:
                String appName = event.getAppName();
                if (!TextUtils.isEmpty(appName)) {
                    pendingAppName = appName;
                }
                ((LauncherPresenter) presenter).loadLauncherApps();
                break;
            case 9:
                String path = (String) event.getObj();
                IoUtils.installApk(this, path);
                ((LauncherPresenter) presenter).dismissUpdateDialog();
                break;
            case 11:
                showToast("下载失败~请稍后再试");
                ((LauncherPresenter) presenter).dismissUpdateDialog();
                SettingsApplication.getInstance().setDownloading(false);
                break;
            case 13: {
                VipInfoBean obj = (VipInfoBean) event.getObj();
                // The dialog is built once from the first non-null VipInfoBean. Later events show
                // that same dialog again with the remaining days and valid time it was built with.
                if (vipDialog == null && obj != null) {
                    vipDialog = new VipStatusDialog(this, obj.getRemain_days(), obj.getValid_time());
                }
                if (vipDialog != null && !vipDialog.isShowing()) {
                    vipDialog.show();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so backing out of the settings screen still continues the
        // update.
        if (requestCode == REQ_CODE_GO_CONFIG) {
            ((LauncherPresenter) presenter).proceedWithUpdate(this);
        }
    }

    private void handleAppEvent() {
        // If a download is flagged, it either resumes by requesting the app URL again (the answer
        // arrives in showAvatarResult) or clears the flag when there is no app to download. The
        // install tip and a reload of the apps, which ends in showApps, run in every case.
        SettingsApplication.getInstance().clearAutoLogin();
        if (SettingsApplication.getInstance().isDownloading()) {
            LauncherApp launcherApp = SettingsApplication.getInstance().getDownloadingApp();
            if (launcherApp != null) {
                ((LauncherPresenter) presenter).showUpdateDialog(this);
                ((LauncherPresenter) presenter).requestAvatarAppUrl(launcherApp);
            } else {
                SettingsApplication.getInstance().setDownloading(false);
                ((LauncherPresenter) presenter).dismissUpdateDialog();
            }
        }
        ((LauncherPresenter) presenter).showFirstInstallTip(this);

        ((LauncherPresenter) presenter).loadLauncherApps();
    }

    /**
     * 个人中心button 方法
     *
     * @param v
     */
    public void clickPersonalCenter(View v) {
        startActivity(new Intent(this, PersonalCenterActiivty.class));
    }

    /**
     * 瞬间优化
     *
     * @param v
     */
    public void clickOptimize(View v) {
        showOptimizeDialog();
    }

    /**
     * 马上分身
     *
     * @param v
     */
    public void clickMaking(View v) {
        startMaking();
    }

    private void startMaking() {
        // The checks run in a fixed order: package installed, versionCode at least 1140, app limit
        // not "-1", network available, then either the protocol screen or UserDefinedActivity. For
        // example, versionCode 1100 shows the low-version toast and returns.
        PackageInfo pinfo = IoUtils.getPackageInfo("com.tencent.mm");
        if (pinfo == null) {
            showToast("请先将微信下载在手机中哟~");
        } else {
            // Any exception from the version check is swallowed, and the flow continues to the
            // limit check.
            try {
                if (pinfo.versionCode < 1140) {
                    showToast("您当前微信的版本太低~请先升级微信哟");
                    return;
                }
            } catch (Exception e) {
            }


            if ("-1".equals(UserManager.getInstance().getAppLimit())) {
                showToast("最多安装五个哟，太多了手机会累~");
            } else if (!AppStateChecker.isNetworkAvailable(this)) {
                showToast("请检查网络连接！");
            } else {
                // needProtocol decides from the version name whether AppProtocolActivity, opened
                // with from=2, comes before the making screen.
                if (AdConfig.needProtocol(SettingsApplication.getInstance().getVersionName())) {
                    Intent intent = new Intent(this, AppProtocolActivity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, UserDefinedActivity.class));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a download's progress is showing, back opens a confirm-stop dialog instead of
        // closing the screen.
        if (SettingsApplication.getInstance().isDownloading() && ((LauncherPresenter) presenter).isProgressShowing()) {
            ((LauncherPresenter) presenter).showStopDownloadDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    private void showToast(String message) {
        // A single Toast is reused, so a new message replaces the current text instead of queueing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    public void showAvatarResult(final GetAvatarAppUrlResponseBean response, final LauncherApp app) {
        pendingApp = app;
        // Needs a non-empty download address. The progress call runs on TaskExecutor, off the
        // calling thread, after the update dialog is shown.
        if (response != null && response.getBody() != null && !StringUtils.isEmpty(response.getBody().getDown_addr())) {
            ((LauncherPresenter) presenter).showUpdateDialog(this);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ((LauncherPresenter) presenter).showProgress(response.getBody().getDown_addr(), app);
                }
            });
        } else {
            showToast("应用下载地址为空！");
        }
    }

    @Override
    public void showError(Throwable e) {
        ((LauncherPresenter) presenter).dismissUpdateDialog();
        // Resets the download flag so onBackPressed and handleAppEvent no longer treat a download
        // as running.
        SettingsApplication.getInstance().setDownloading(false);
        showToast("下载失败~请稍后再试");
    }

    @Override
    public void showUMengInfo(UMengVersionUpdataInfo model) {
        // Only state 0 together with a non-empty download URL opens the dialog. A new UpdateDialog
        // is built on each call.
        if (model != null && model.getState() == 0 && !StringUtils.isEmpty(model.getDownloadUrl())) {
            UpdateDialog dialog = new UpdateDialog(MainLaucherActivity.this);
            dialog.setUpdateInfo(model);
            dialog.show();
        }
    }

    @Override
    public void setVipState(boolean vip) {
        isVip = vip;
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper. It posts
     * the resume task and handles message 1, which VipChangeReceiver sends 2000 ms after an
     * activation and which opens FreeVipDialogActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Intent intent = new Intent(MainLaucherActivity.this, FreeVipDialogActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * 清理加速页面 快速加速动画页面
     */
    private void showOptimizeDialog() {

        // scanDialog is nulled after each run, so it is rebuilt every time. resultDialog is kept
        // and reused; if it is still showing, this run ends after the scan without starting a new
        // clean.
        if (scanDialog == null) {
            scanDialog = new ScanDialog(context, R.layout.dialog_optimize_rocket, new int[]{R.id.scan_rl});
        }

        if (scanDialog != null && !scanDialog.isShowing()) {
            scanDialog.show();
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // If the scan dialog was dismissed during the 3500 ms wait, nothing
                            // further happens.
                            if (scanDialog != null && scanDialog.isShowing()) {
                                scanDialog.dismiss();
                                scanDialog.cancel();
                                scanDialog = null;
                                if (resultDialog == null) {
                                    resultDialog = new ResultDialog(context, R.layout.dialog_optimize_result, new int[]{});
                                }
                                if (resultDialog != null && !resultDialog.isShowing()) {
                                    resultDialog.show();
                                    scanResult1 = (TextView) resultDialog.findViewById(R.id.scan_result1);
                                    scanResult2 = (TextView) resultDialog.findViewById(R.id.scan_result2);
                                    resultBanner = (BannerView) resultDialog.findViewById(R.id.bv);
                                    // The result views are looked up before cleaning starts, so
                                    // onResult finds scanResult1, scanResult2 and
                                    // resultBanner already set.
                                    if (cleanTask == null)
                                        cleanTask = new ProcessCleaner(context);
                                    cleanTask.setListener(MainLaucherActivity.this);
                                    // killBackgroundApps reports back through onResult, the
                                    // LauncherCallback method set as listener here.
                                    cleanTask.killBackgroundApps();
                                }

                            }
                        }
                    }, 3500);
        }

    }

    @Override
    public void onResult(String[] results) {
        String closedCount = "0";
        String memSize = "0";
        int percent = 0;
        // results[0] is the closed process count and results[1] the memory in M, as the texts
        // below show. Both stay "0" when results is null or empty, and the memory when none was
        // measured.
        if (results != null && results.length > 0) {
            closedCount = results[0];
            memSize = results[1] != null ? results[1] : memSize;
        }
        // Any closed count other than "0" gives a percent from 5 to 8: nextInt(8) yields 0 to 7, %
        // 4 maps that to 0 to 3, and 5 is added. For example 6 becomes 6 % 4 + 5 = 7. A count of
        // "0" leaves the percent at 0.
        if (!"0".equals(closedCount)) {
            int result = random.nextInt(8);
            percent = result % 4 + 5;
        }

        // The ad is fetched on the calling thread. Only the view updates are posted to the UI
        // thread, so this works whichever thread the cleaner calls back from.
        cleanAdInfo = AdManager.getInstance().getAd(AppConstants.MODE_DEFAULT);
        final int finalPercent = percent;
        final String finalMem = memSize;
        final String finalClosed = closedCount;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanResult1.setText("手机提速  " + finalPercent + "%  关闭进程 " + finalClosed + " 个");
                scanResult2.setText("清理内存 " + finalMem + " M");
                // The result banner is 170 dp tall and uses the default ad mode, whereas the top
                // banner uses MODE_SECOND.
                showBannerAd(cleanAdInfo, resultBanner, DisplayUtil.dp2px(MainLaucherActivity.this, 170), AppConstants.MODE_DEFAULT);
            }
        });
    }


    /**
     * 加载广告
     */
    private void loadBannerAd() {
        // The ad fetch runs on a new thread and the display is posted back to the UI thread.
        // topAdInfo is written on the worker thread and read in the posted task.
        new Thread(new Runnable() {
            @Override
            public void run() {
                topAdInfo = AdManager.getInstance().getAd(AppConstants.MODE_SECOND);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBannerAd(topAdInfo, topBanner, minScreenSize * 300 / 1080, AppConstants.MODE_SECOND);
                    }
                });
            }
        }).start();
    }

    /**
     * 展示广告轮播图
     *
     * @param adInfo
     * @param banner     banner容器
     * @param adPosition adPosition
     */
    private void showBannerAd(AdInfo adInfo, BannerView banner, int bannerHeight, final int adPosition) {
        // With a null banner nothing happens, and a null adInfo shows the default image. showType
        // 0 with at least one non-empty image starts autoplay, and all-empty images also fall back
        // to the default. Any other showType, or a null or empty image array, leaves the banner
        // untouched.
        if (banner != null) {
            if (adInfo != null) {
                if (adInfo.getShowType() == 0) {
                    banner.setManufacturer(0);
                    String[] images = adInfo.getImageUrls();
                    if (images != null && images.length > 0) {
                        // Empty URLs are dropped. For images ["a", "", "c"], adImages becomes [a,
                        // c] and imageIndexes [0, 2], so a click on banner position 1 uses the
                        // ad's index 2.
                        adImages = new ArrayList<String>();
                        // The ad's own index of each kept image, as ids and links keep every entry.
                        final List<Integer> imageIndexes = new ArrayList<Integer>();
                        for (int i = 0; i < images.length; i++) {
                            if (!TextUtils.isEmpty(images[i])) {
                                adImages.add(images[i]);
                                imageIndexes.add(i);
                            }
                        }
                        if (adImages.size() > 0) {
                            adIds = adInfo.getAdIds();
                            adLinks = Arrays.asList(adInfo.getLinkUrls());
                            // With exactly one image, its show is reported at once, directly
                            // through AdManager and without the screen and duplicate checks in
                            // reportAdShow.
                            if (adImages.size() == 1) {
                                AdManager.getInstance().reportAd(adPosition, adIds[imageIndexes.get(0)], 0);
                            }

                            bannerListener = new BannerListener() {
                                @Override
                                public void onBannerClick(int index) {
                                    index = imageIndexes.get(index);
                                    if (adIds != null && adIds.length > index) {
                                        AdManager.getInstance().reportAd(adPosition, adIds[index], 1);
                                    }
                                    if (adLinks != null && adLinks.size() > index) {
                                        if (!TextUtils.isEmpty(adLinks.get(index)) && adLinks.get(index).length() > 0) {
                                            AdUtil.openUrl(MainLaucherActivity.this, adLinks.get(index));
                                        }
                                    }
                                }

                                @Override
                                public void onBannerShow(int index) {
                                    // An index outside imageIndexes is used unmapped, and the
                                    // bounds check on adIds then decides whether anything is
                                    // reported.
                                    if (index >= 0 && index < imageIndexes.size()) {
                                        index = imageIndexes.get(index);
                                    }
                                    if (adIds != null && adIds.length > index && index >= 0) {
                                        reportAdShow(adPosition, adIds[index], 0);
                                    }
                                }
                            };

                            // The interval is given in seconds. For example 5 gives 5000 ms, and 0
                            // keeps the 2000 ms default.
                            int delay = 2000;
                            if (adInfo.getInterval() != 0) {
                                delay = adInfo.getInterval() * 1000;
                            }

                            banner.setAutoPlay(true)
                                    .setDelayTime(delay)
                                    .setBannerLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight)) // layout params
                                    .setImageLoader(new GlideImageLoader()) // image loader
                                    .setImages(adImages)
                                    .setBannerListener(bannerListener)
                                    .start(); // start banner
                        } else {
                            banner.setBackgroundResource(R.mipmap.default_ad);
                        }
                    }
                }
            } else {
                banner.setBackgroundResource(R.mipmap.default_ad);
            }
        }
    }

    private void reportAdShow(int position, int id, int action) {
        // Below API level 20 (KITKAT_WATCH) isScreenOn is used; from there on isInteractive is
        // used. A show is reported only while the screen is on, ads are allowed, and the id has
        // not been reported before.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean screenOn = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isScreenOn();
        } else {
            screenOn = powerManager.isInteractive();
        }
        if (screenOn && AdUtil.isAdAllowed(this) && !shownAdIds.contains(id)) {
            AdManager.getInstance().reportAd(position, id, action);
            shownAdIds.add(id);
        }
    }

    /**
     * 点击帮助
     *
     * @param v
     */
    public void doHelp(View v) {

        // The extras mark the web view as the help page and pass it the guide URL.
        Intent i = new Intent(this, NewWebViewActivity.class);
        i.putExtra("HELP", "is_help");
        i.putExtra("URL", "https://app.example/guide");
        startActivity(i);
    }

    /**
     * 购买会员
     *
     * @param v
     */
    public void doBuyVipClick(View v) {
        Intent intent = new Intent();
        try {
            // If ads are available, BuyVipActivity opens; otherwise LoginActivity opens. If the
            // service call throws, no activity is started.
            if (LocalAdService.getInstance().isAdAvailable()) {
                intent.setClass(this, BuyVipActivity.class);
            } else {
                intent.setClass(this, LoginActivity.class);
            }
            startActivity(intent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUpdateState(int state) {
        // Any state other than 1 shows the guide for the current appList, provided the presenter
        // exists.
        if (presenter != null && state != 1)
            showGuideIfNeeded(appList);
    }

    private void showGuideIfNeeded(final ArrayList<LauncherApp> apps) {
        // The first app whose package is in guidePackageList opens the guide with its package and
        // name, and the loop stops there. Only if no guide dialog has ever been created is
        // checkFrameUpdate run instead, and only once. After a guide has been built, later calls
        // never reach checkFrameUpdate.
        if (apps != null && apps.size() > 0) {
            for (LauncherApp app : apps) {
                if (AppConstants.guidePackageList.contains(app.getPck())) {
                    if (guideDialog == null) {
                        guideDialog = new GuideDialog(this);
                    }
                    if (guideDialog != null && !guideDialog.isShowing()) {
                        guideDialog.setPackage(app.getPck());
                        guideDialog.setAppName(app.getName());
                        guideDialog.show();
                    }
                    break;
                }
            }
            if (guideDialog == null && firstGuideShown) {
                ((LauncherPresenter) presenter).checkFrameUpdate(this, apps);
                firstGuideShown = false;
            }
        }
    }

    /**
     * 加载TM广告
     */
    private void loadTmAd() {
        // This local list, loaded with "1", hides the appList field. The first entry's package
        // picks the ad id used for reporting.
        final ArrayList<LauncherApp> appList = UserManager.getInstance().getAppList("1", null);
        if (appList != null && appList.size() > 0 && tmAdView != null) {
            final int adId = AdUtil.getAdId(appList.get(0).getPck());
            tmAdView.setVisibility(View.VISIBLE);
            tmAdView.setAdListener(new TmListener() {
                @Override
                public void onReceiveAd() {

                }

                @Override
                public void onFailedToReceiveAd() {

                }

                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onCloseClick() {

                }

                @Override
                public void onAdClick() {
                    // An ad id of -1 turns off both click and exposure reports. A click is
                    // reported with RESULT_OK and an exposure with RESULT_NONE, both passing -10
                    // as the first argument.
                    if (adId != -1) {
                        AdManager.getInstance().reportEvent(-10, adId, AppConstants.RESULT_OK);
                    }
                }

                @Override
                public void onAdExposure() {
                    if (adId != -1) {
                        AdManager.getInstance().reportEvent(-10, adId, AppConstants.RESULT_NONE);
                    }
                }
            });
            tmAdView.loadAd(TM_AD_SLOT_ID);
        }
    }

    /**
     * 会员激活与会员变更广播
     */
    class VipChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An activation broadcast sends message 1 after 2000 ms, which opens
            // FreeVipDialogActivity. A vipchange broadcast refreshes the adapter, but only once
            // showApps has created it.
            if (intent.getAction() != null && "com.quabedor.webusiness.ActivateVipReceiver".equals(intent.getAction())) {
                handler.sendEmptyMessageDelayed(1, 2000);
            } else if (intent.getAction() != null && "com.quabedor.webusiness.vipchange".equals(intent.getAction())) {
                if (adapter != null) {
                    adapter.refreshAdapter();
                }
            }
        }
    }

}
