/*
 * Presents the launcher screen of sandbox spaces. It keeps the stored app list in step with the
 * space packages installed on the device, and it drives the dialogs and popups for first-run tips,
 * no-disturb and updates. Storage, package and network work runs on RxJava io threads, and the
 * results are delivered on the main thread to the attached LauncherView, which is checked with
 * isViewAttached before each call. Update flows share state through SettingsApplication: the
 * updating flag, the list of apps to update and the current update app. Dialog instances are kept
 * in fields so that dismissAllDialogs can close them together.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.bean.UMengVersionUpdataInfo;
import com.evmenia.vssq.net.bean.AppVersionUpdateRequestBean;
import com.evmenia.vssq.net.bean.AppVersionUpdateResponseBean;
import com.evmenia.vssq.net.bean.CheckFrameUpdateRequestBean;
import com.evmenia.vssq.net.bean.CheckFrameUpdateRequestBean.Frameinfo;
import com.evmenia.vssq.net.bean.CheckFrameUpdateResponseBean;
import com.evmenia.vssq.net.bean.GetAvatarAppUrlRequestBean;
import com.evmenia.vssq.net.bean.GetAvatarAppUrlResponseBean;
import com.evmenia.vssq.utils.MonitorSysReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LauncherPresenter extends BasePresenter<LauncherView> {

    /**
     * The five fixed space packages that the filterApps steps always keep, even when they are not
     * installed or their status is not "2".
     */
    private String[] sandboxPackages = {
            "com.godinsec.app0",
            "com.godinsec.app1",
            "com.godinsec.app2",
            "com.godinsec.app3",
            "com.godinsec.app4",};
    /**
     * Each dialog is held in a field so that dismissAllDialogs can close whichever ones are still
     * showing, for example when the screen goes away.
     */
    private CommonDialog updateDialog;
    private CommonDialog firstInstallTipDialog;
    private CommonDialog noDisturbDialog;
    private CommonDialog updateAppDialog;
    private CommonDialog accessibleTipDialog;
    private CommonDialog stopDownloadDialog;
    private PopupWindow popupWindow;
    /**
     * Download task made by showProgress; it stays null until the first download, so
     * isProgressShowing and cancelProgress null-check it.
     */
    private ApkDownloadTask progressHelper;

    private static final String TAG = "LauncherPresenterImpl";

    /**
     * Used only to reach the ContentResolver when registering and unregistering the observer; the
     * dialog methods take their own Activity argument.
     */
    Activity activity;
    public LauncherPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Flag key read by initDefaultApps; when it is set, the five default spaces are inserted and
     * the flag is then cleared.
     */
    private final static String FIRST_START_KEY = "first_start";

    /**
     * Flag key for the first-install tip; showFirstInstallTip clears it, and so does
     * syncInstalledApps whenever it inserts a newly found space package.
     */
    private final static String FIRST_INSTALL_KEY = "first_install";

    /**
     * Flag key that stays set until the user ticks the checkbox in an accessibility tip dialog and
     * presses its button.
     */
    private final static String ACCESSIBLE_TIP_KEY = "accessible_tip";

    /**
     * A Handler built with no arguments takes the Looper of the thread that constructs the
     * presenter, so onChange runs on that thread.
     */
    private ContentObserver appChangeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // The ad cache is reset before isVip is queried, so the VIP state pushed to the
                // view reflects the changed data rather than a cached value.
                LocalAdService.getInstance().resetCache();
                if (isViewAttached()) {
                    getView().setVipState(LocalAdService.getInstance().isVip());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private LauncherAppStore launcherAppStore = new LauncherAppStore();

    /**
     * 初始化默认的5个空间
     */
    public void initDefaultApps() {
        // Setup and first-start seeding run on an io thread; the single empty-string emission only
        // signals that the work is done.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                AppInitializer.init();

                if (AdConfig.getBoolean(FIRST_START_KEY)) {
                    // Seeds one entry per fixed package: i=0 gives package suffix 0 and number
                    // "56", and i=4 gives suffix 4 and number "60", each with status "1".
                    for (int i = 0; i < 5; i++) {
                        LauncherApp app = new LauncherApp();
                        app.setPck("com.godinsec.app" + i);
                        app.setName("V商分身");
                        app.setStatus("1");
                        app.setNumber("" + (i + 56));
                        UserManager.getInstance().insertApp(app);
                    }
                    // The flag is cleared only after all five inserts, so the seeding runs once.
                    AdConfig.putBoolean(FIRST_START_KEY, false);
                }
                subscriber.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String o) {
                        // Runs on the main thread after seeding; syncInstalledApps then starts its
                        // own io-thread pipeline.
                        syncInstalledApps();
                    }
                });

    }


    /**
     * 加载启动器页面的App
     */
    public void loadLauncherApps() {
        // A fixed-size list view over the array, built once so that the filter can use contains on
        // it.
        final List<String> packages = Arrays.asList(sandboxPackages);
        Observable.create(new Observable.OnSubscribe<ArrayList<LauncherApp>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LauncherApp>> subscriber) {
                subscriber.onNext(launcherAppStore.getApps());
            }
        }).map(new Func1<ArrayList<LauncherApp>, ArrayList<LauncherApp>>() {
            @Override
            public ArrayList<LauncherApp> call(ArrayList<LauncherApp> apps) {
                return filterApps(apps);
            }

            // Keeps an app if its package is installed and its status is "2", or if it is one of
            // the five fixed packages. Any other app is deleted from storage as a side effect of
            // this io-thread step. A null input gives a null result, which is passed on to
            // showApps.
            private ArrayList<LauncherApp> filterApps(ArrayList<LauncherApp> apps) {
                ArrayList<LauncherApp> result = null;
                if (null == apps) {
                    result = null;
                } else {
                    result = new ArrayList<LauncherApp>();
                    int size = apps.size();
                    for (int i = 0; i < size; i++) {
                        LauncherApp app = apps.get(i);
                        if ((IoUtils.isPackageInstalled(SettingsApplication.getInstance(), app.getPck()) &&
                                "2".equals(app.getStatus())) || packages.contains(app.getPck())) {
                            result.add(app);
                        } else {
                            // 已经卸载的删掉
                            UserManager.getInstance().removeApp(app.getPck());
                        }
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<LauncherApp>>() {
                    @Override
                    public void call(ArrayList<LauncherApp> apps) {
                        showLauncherApps(apps);
                    }

                    private void showLauncherApps(ArrayList<LauncherApp> apps) {
                        if (isViewAttached()) {
                            getView().showApps(apps);
                        }
                    }
                });
    }

    /**
     * Reconciles storage with the device before showing the list. It takes a snapshot of the
     * stored apps, inserts entries for space packages that are installed but not yet stored, then
     * reads the store again and filters it the same way loadLauncherApps does.
     */
    public void syncInstalledApps() {
        final List<String> packages = Arrays.asList(sandboxPackages);
        Observable.create(new Observable.OnSubscribe<ArrayList<LauncherApp>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LauncherApp>> subscriber) {
                ArrayList<LauncherApp> apps = launcherAppStore.getApps();

                // Keyed by package so the loops below can tell new packages from ones already
                // stored; it reflects the list as it was before this call inserted anything.
                HashMap<String, LauncherApp> appsMap = new HashMap<String, LauncherApp>();

                int size = apps.size();
                for (int i = 0; i < size; i++) {
                    // Only status "1" entries whose name equals this exact literal are marked
                    // uninstalled; every entry, marked or not, still goes into the map.
                    if ("1".equals(apps.get(i).getStatus())) {
                        if ("微信分身".equals(apps.get(i).getName())) {
                            UserManager.getInstance().markUninstalled(apps.get(i).getPck());
                        }
                    }
                    appsMap.put(apps.get(i).getPck(), apps.get(i));
                }


                PackageManager pm = SettingsApplication.getInstance().getPackageManager();
                // Probes the packages with a two-digit suffix 01 to 05: i=1 checks suffix "01" and
                // gives number "51", and i=5 gives "55".
                for (int i = 1; i <= 5; i++) {
                    try {
                        // The package is checked with IoUtils first, so getPackageInfo is normally
                        // reached only for packages reported as installed; the catch below covers
                        // a package that disappears between the two calls.
                        if(IoUtils.isPackageInstalled("com.godinsec.godinsec_private_space0" + i, "com.evmenia.vssq")) {
                            PackageInfo pi = pm.getPackageInfo("com.godinsec.godinsec_private_space0" + i, 0);

                            if (pi != null) {
                                String appName = pi.applicationInfo.loadLabel(pm).toString();
                                String packageName = pi.packageName;
                                int versionCode = pi.versionCode;

                                // A new package is stored with status "2" and hidden_message "2",
                                // so it passes the status test in filterApps and shows as not
                                // muted in the popup.
                                if (!appsMap.containsKey(packageName)) {
                                    LauncherApp la = new LauncherApp();
                                    la.setApp_link("");
                                    la.setPck(packageName);
                                    la.setName(appName);
                                    la.setVerson("" + versionCode);
                                    la.setLocal_path("");
                                    la.setStatus("2");
                                    la.setHidden_message("2");
                                    la.setNumber("" + (i + 50));

                                    UserManager.getInstance().insertApp(la);

                                    AdConfig.putBoolean(FIRST_INSTALL_KEY, false);
                                } else {
                                    // An already stored package only has its number rewritten to
                                    // the value derived from its suffix.
                                    UserManager.getInstance().updateNumber(packageName, "" + (i + 50));
                                }
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {

                    }
                }

                // Probes suffixes 51 to 55 directly, so the number is the suffix itself: i=53
                // gives number "53". Unlike the loop above, entries that are already stored are
                // left untouched here.
                for (int i = 51; i <= 55; i++) {
                    try {
                        if (IoUtils.isPackageInstalled("com.godinsec.godinsec_private_space" + i, "com.evmenia.vssq")) {
                            PackageInfo pi = pm.getPackageInfo("com.godinsec.godinsec_private_space" + i, 0);

                            if (pi != null) {
                                String appName = pi.applicationInfo.loadLabel(pm).toString();
                                String packageName = pi.packageName;
                                int versionCode = pi.versionCode;

                                if (!appsMap.containsKey(packageName)) {
                                    LauncherApp la = new LauncherApp();
                                    la.setApp_link("");
                                    la.setPck(packageName);
                                    la.setName(appName);
                                    la.setVerson("" + versionCode);
                                    la.setLocal_path("");
                                    la.setStatus("2");
                                    la.setHidden_message("2");
                                    la.setNumber("" + (i));

                                    UserManager.getInstance().insertApp(la);

                                    AdConfig.putBoolean(FIRST_INSTALL_KEY, false);
                                }
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {

                    }
                }

                // The store is read again, so the entries inserted above are included in what gets
                // filtered and shown.
                ArrayList<LauncherApp> newApps = launcherAppStore.getApps();
                subscriber.onNext(newApps);

            }
        }).map(new Func1<ArrayList<LauncherApp>, ArrayList<LauncherApp>>() {
            @Override
            public ArrayList<LauncherApp> call(ArrayList<LauncherApp> apps) {
                return filterApps(apps);
            }

            private ArrayList<LauncherApp> filterApps(ArrayList<LauncherApp> apps) {
                ArrayList<LauncherApp> result = null;
                if (null == apps) {
                    result = null;
                } else {
                    result = new ArrayList<LauncherApp>();
                    int size = apps.size();
                    for (int i = 0; i < size; i++) {
                        LauncherApp app = apps.get(i);
                        if ((IoUtils.isPackageInstalled(SettingsApplication.getInstance(), app.getPck()) &&
                                "2".equals(app.getStatus())) || packages.contains(app.getPck())) {
                            result.add(app);
                        } else {
                            // 已经卸载的删掉
                            UserManager.getInstance().removeApp(app.getPck());
                        }
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<LauncherApp>>() {
                    @Override
                    public void call(ArrayList<LauncherApp> apps) {
                        showLauncherApps(apps);
                    }

                    private void showLauncherApps(ArrayList<LauncherApp> apps) {
                        if (isViewAttached()) {
                            getView().showApps(apps);
                        }
                    }
                });
    }





    /**
     * 首次安装提示
     */
    public void showFirstInstallTip(Activity activity) {
        // The dialog may or may not be shown, but the flag is cleared at the end of this block
        // either way, so the tip is considered at most once for as long as the flag stays cleared.
        if (AdConfig.getBoolean(FIRST_INSTALL_KEY)) {
            // One specific brand and model pair is excluded from the tip but still has the flag
            // cleared.
            if (!("OPPO".equals(DeviceUtils.getBrand()) && "PADT00".equals(DeviceUtils.getModel()))) {
                // OPPO PADT00 跳过这个提示
                // 先用机器判断一下,看无障碍服务是否开启了
                if (IoUtils.isAccessibilityEnabled(activity)) {
                    // 无障碍服务已开启,不提醒
                } else {
                    // 没开启,检验下是否还没提醒
                    if (AdConfig.getBoolean(ACCESSIBLE_TIP_KEY)) {
                        firstInstallTipDialog = new CommonDialog(activity, R.layout.dialog_accessible_tip, new int[]{R.id.tv_button, R.id.cb_choice});
                        firstInstallTipDialog.show();
                        // A one-element array lets the anonymous listener record the checkbox
                        // state, because captured locals must be effectively final.
                        final boolean[] accessibleChecked = new boolean[]{false};
                        firstInstallTipDialog.setOnViewClickListener(new CommonDialog.OnViewClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog, View view) {
                                switch (view.getId()) {
                                    case R.id.tv_button:
                                        firstInstallTipDialog.dismiss();
                                        if (isViewAttached()) {
                                            // Passes false, whereas the tip shown during updates
                                            // passes true when its button is pressed.
                                            getView().setAccessibleEnabled(false);
                                        }
                                        // The tip is silenced for good only if the box was ticked
                                        // when the button was pressed; closing the dialog any
                                        // other way keeps it enabled.
                                        if (accessibleChecked[0]) {
                                            AdConfig.putBoolean(ACCESSIBLE_TIP_KEY, false);
                                        }
                                        break;
                                    case R.id.cb_choice:
                                        accessibleChecked[0] = ((CheckBox) view).isChecked();
                                        break;
                                }
                            }
                        });
                    }

                }
            }
            AdConfig.putBoolean(FIRST_INSTALL_KEY, false);
        }
    }

    /**
     * 弹出PopupWindow
     */
    public void showAppPopup(final LauncherApp app, final Activity activity, View anchor) {
        // The popup shows the app name, a no-disturb toggle and an uninstall action for one
        // launcher app.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.launcher_pop, null);
        ((TextView) popupView.findViewById(R.id.tv_app_name)).setText(app.getName());
        final TextView disturbView = ((TextView) popupView.findViewById(R.id.tv_no_disturbing));
        TextView uninstallView = ((TextView) popupView.findViewById(R.id.tv_uninstall));
        // Passing true makes the popup focusable. The empty ColorDrawable background is the usual
        // way to let a PopupWindow close on an outside touch or the back key.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] offset = PopupPositionUtil.calculatePopupPosition(anchor, popupView);
        // Shifts the computed x position 50 pixels to the right of where PopupPositionUtil places
        // the popup.
        offset[0] = offset[0] + 50;
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, offset[0], offset[1]);
        // The value is read once, when the popup opens. "1" marks the app as muted: tapping then
        // unmutes it at once, while any other value asks for confirmation first.
        final String hiddenMessage = app.getHidden_message();
        if ("1".equals(hiddenMessage)) {
            disturbView.setText("取消免打扰");
        } else {
            disturbView.setText("消息免打扰");
        }
        disturbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(hiddenMessage)) {
                    toggleNoDisturbing(app);
                } else {
                    showNoDisturbDialog(app, activity);
                }
                popupWindow.dismiss();
            }
        });


        uninstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal is reported as soon as the item is tapped, before the system
                // uninstall screen opens and whatever the user then chooses there.
                MonitorSysReceiver.report(MonitorSysReceiver.ActionType.REMOVED, null, null, null, app.getPck(), "");
                // ACTION_DELETE with a "package:" URI opens the system uninstall confirmation for
                // that package.
                Uri uri = Uri.parse("package:" + app.getPck());
                Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                activity.startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 显示免打扰Dialog
     */
    public void showNoDisturbDialog(final LauncherApp app, final Activity activity) {
        // A new dialog is built on every call, and the field holds only the latest one; only
        // confirm changes the no-disturb state.
        noDisturbDialog = new CommonDialog(activity, R.layout.dialog_no_disturbing, new int[]{R.id.tv_cancel, R.id.tv_confirm});
        noDisturbDialog.show();
        noDisturbDialog.setOnViewClickListener(new CommonDialog.OnViewClickListener() {
            @Override
            public void onClick(CommonDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        noDisturbDialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        toggleNoDisturbing(app);
                        noDisturbDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Reads the stored flag, inverts it and writes it back on an io thread. The app object's own
     * hidden_message is not changed; the launcher list is reloaded afterwards so that the popup
     * reads fresh values next time.
     */
    public void toggleNoDisturbing(final LauncherApp app) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                boolean noDisturbing = UserManager.getInstance().isNoDisturbing(app.getPck());
                noDisturbing = !noDisturbing;
                UserManager.getInstance().setNoDisturbing(app.getPck(), noDisturbing);
                subscriber.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        onToggled(s);
                    }

                    private void onToggled(String s) {
                        loadLauncherApps();
                    }
                });

    }

    /**
     * 显示更新应用提示
     */
    public void showUpdateAppDialog(final Activity activity) {
        // A new dialog is built only if none exists or the previous one is no longer showing, so
        // repeated checks do not stack dialogs.
        if ((updateAppDialog == null) || (!updateAppDialog.isShowing())) {
            updateAppDialog = new CommonDialog(activity, R.layout.dialog_update_app, new int[]{R.id.tv_update});
            // Outside touches are ignored, so this dialog closes through its update button; other
            // dismissals are not ruled out by this code.
            updateAppDialog.setCanceledOnTouchOutside(false);
            updateAppDialog.show();
            updateAppDialog.setOnViewClickListener(new CommonDialog.OnViewClickListener() {
                @Override
                public void onClick(CommonDialog dialog, View v) {
                    switch (v.getId()) {
                        case R.id.tv_update:
                            startAppUpdate(activity);
                            updateAppDialog.dismiss();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 弹出更新对话框
     */
    public void startAppUpdate(final Activity activity) {
        // The application-wide updating flag is set here and cleared in this file only by the
        // stop-download confirm. An accessibility tip is shown first only if accessibility is off,
        // the tip has not been silenced and the device is not the excluded model; otherwise the
        // update goes ahead at once.
        SettingsApplication.getInstance().setUpdating(true);
        if (!IoUtils.isAccessibilityEnabled(activity) && AdConfig.getBoolean(ACCESSIBLE_TIP_KEY)) {
            boolean isOppo = "OPPO".equals(DeviceUtils.getBrand()) && "PADT00".equals(DeviceUtils.getModel());
            if (!isOppo) {
                showAccessibleTipDialog(activity);
            } else {
                proceedWithUpdate(activity);
            }
        } else {
            proceedWithUpdate(activity);
        }
    }


    /**
     * Does nothing when no update app is set. Otherwise it opens the progress dialog and then asks
     * the server for the download address of that app.
     */
    public void proceedWithUpdate(Activity activity) {
        LauncherApp launcherApp = SettingsApplication.getInstance().getUpdateApp();
        if (launcherApp != null) {
            showUpdateDialog(activity);
            requestAvatarAppUrl(launcherApp);
        }
    }

    public void showProgress(String url, LauncherApp launcherApp) {
        // The task replaces any earlier one, so isProgressShowing and cancelProgress act only on
        // the newest download.
        progressHelper = new ApkDownloadTask(9, 11, true);
        if (launcherApp != null) {
            // The space suffix comes from the app's number, for example "53".
            progressHelper.setSpaceSuffix(launcherApp.getNumber());
        }
        progressHelper.startDownload(url);
    }

    public boolean isProgressShowing() {
        return progressHelper != null ? progressHelper.isDownloading() : false;
    }

    public void cancelProgress() {
        if (progressHelper != null) {
            // Cancelling only sets a flag on the task; it is the task that acts on it.
            progressHelper.setCancelled(true);
        }
    }

    public void dismissAllDialogs() {
        // The download is cancelled before the dialogs are closed, so no download is left running
        // with its dialog gone.
        cancelProgress();
        dismissDialog(updateDialog);
        dismissDialog(firstInstallTipDialog);
        dismissDialog(noDisturbDialog);
        dismissDialog(updateAppDialog);
        dismissDialog(accessibleTipDialog);
        dismissDialog(stopDownloadDialog);
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 显示无障碍提示对话框
     */
    public void showAccessibleTipDialog(final Activity activity) {
        accessibleTipDialog = new CommonDialog(activity, R.layout.dialog_accessible_tip, new int[]{R.id.tv_button, R.id.cb_choice});
        accessibleTipDialog.show();
        // These arrays record, for the dismiss listener, whether the box was ticked and whether
        // the button closed the dialog.
        final boolean[] tipChecked = new boolean[]{false};
        final boolean[] accessibleClicked = new boolean[]{false};
        accessibleTipDialog.setOnViewClickListener(new CommonDialog.OnViewClickListener() {
            @Override
            public void onClick(CommonDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.tv_button:
                        accessibleClicked[0] = true;
                        accessibleTipDialog.dismiss();
                        if (tipChecked[0]) {
                            AdConfig.putBoolean(ACCESSIBLE_TIP_KEY, false);
                        }
                        break;
                    case R.id.cb_choice:
                        tipChecked[0] = ((CheckBox) v).isChecked();
                        break;
                }
            }
        });
        // Pressing the button calls setAccessibleEnabled(true) on the view and the update waits.
        // Dismissing the dialog any other way goes straight on to proceedWithUpdate.
        accessibleTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (accessibleClicked[0]) {
                    if (isViewAttached()) {
                        getView().setAccessibleEnabled(true);
                    }
                } else {
                    proceedWithUpdate(activity);
                }
            }
        });
    }

    public void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    /**
     * 弹出更新对话框
     */
    public void showUpdateDialog(Activity activity) {
        // The dialog is created once and then reused, so an Activity passed to a later call is
        // ignored.
        if (updateDialog == null) {
            updateDialog = new CommonDialog(activity, R.layout.dialog_update, new int[]{});
        }
        if (!updateDialog.isShowing()) {
            updateDialog.show();
            updateDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 停止下载
     */
    public void showStopDownloadDialog(final Activity activity) {
        // Confirm cancels the download, clears the updating flag and finishes the given Activity;
        // cancel only closes the dialog.
        stopDownloadDialog = new CommonDialog(activity, R.layout.dialog_launcher_stop_download, new int[]{R.id.tv_cancel, R.id.tv_confirm});
        stopDownloadDialog.show();
        stopDownloadDialog.setOnViewClickListener(new CommonDialog.OnViewClickListener() {
            @Override
            public void onClick(CommonDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        stopDownloadDialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        cancelProgress();
                        stopDownloadDialog.dismiss();
                        SettingsApplication.getInstance().setUpdating(false);
                        activity.finish();
                        break;
                }
            }
        });
    }

    /**
     * 检查沙箱应用更新
     *
     * @param launcherApps 启动器上的app列表
     */
    public void checkFrameUpdate(final Activity activity, ArrayList<LauncherApp> launcherApps) {
        VssqApi.FrameUpdateApi api = new ApiClient().create(VssqApi.FrameUpdateApi.class);
        ArrayList<Frameinfo> frameinfoList = new ArrayList<Frameinfo>();
        int size = launcherApps.size();
        // Only apps with status "2" are reported, each with its number and stored version.
        for (int i = 0; i < size; i++) {
            if (launcherApps.get(i).getStatus().equals("2")) {
                Frameinfo frameinfo = new Frameinfo();
                frameinfo.setNumber(launcherApps.get(i).getNumber());
                frameinfo.setVersion_code(launcherApps.get(i).getVerson());
                frameinfoList.add(frameinfo);
            }
        }
        CheckFrameUpdateRequestBean requestBean = new CheckFrameUpdateRequestBean(DeviceInfo.getDeviceId(), UserManager.getInstance().getGodinId(), frameinfoList, "YYSD");
        api.checkFrameUpdate(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CheckFrameUpdateResponseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Network errors are ignored here, so a failed check shows nothing.
                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onNext(CheckFrameUpdateResponseBean responseBean) {
                        handleResponse(responseBean);
                    }

                    private void handleResponse(CheckFrameUpdateResponseBean responseBean) {
                        // A response without a head or a status code is dropped silently.
                        if (responseBean != null && responseBean.getHead() != null && !StringUtils.isEmpty(responseBean.getHead().getStatuscode())) {
                            if (responseBean.getHead().getStatuscode().equals("000000")) {

                                ArrayList<CheckFrameUpdateResponseBean.Body> body = responseBean.getBody();
                                handleFrameUpdates(activity, body);

                            } else {
                                if (!StringUtils.isEmpty(responseBean.getHead().getStatuscode())) {
                                    // Codes other than the success code are reported with the code
                                    // appended; for example "000123" becomes
                                    // "NetProtocolEvent_ChannelFrameUpdate_000123". The code
                                    // "000007" is not reported.
                                    if (!"000007".equals(responseBean.getHead().getStatuscode())) {
                                        EventReporter.getInstance().report("NetProtocolEvent_ChannelFrameUpdate_" + responseBean.getHead().getStatuscode());
                                    }
                                }
                            }

                        }
                    }
                });


    }


    /**
     * Looks up each returned number in local storage and skips numbers with no stored app. The
     * result, even if empty, replaces the update list held by SettingsApplication, and the prompt
     * is shown only when at least one app matched.
     */
    private void handleFrameUpdates(Activity activity, ArrayList<CheckFrameUpdateResponseBean.Body> body) {
        int size = body.size();
        LinkedList<LauncherApp> launcherAppList = new LinkedList<LauncherApp>();
        for (int i = 0; i < size; i++) {
            CheckFrameUpdateResponseBean.Body updateInfo = body.get(i);
            LauncherApp la = UserManager.getInstance().getAppByNumber(updateInfo.getNumber());
            if (la != null) {
                launcherAppList.add(la);
            }
        }
        SettingsApplication.getInstance().setUpdateApps(launcherAppList);
        if (launcherAppList != null && launcherAppList.size() > 0) {
            showUpdateAppDialog(activity);
        }
    }


    /**
     * 请求下载沙箱应用
     *
     * @param app 待下载的app
     */
    public void requestAvatarAppUrl(final LauncherApp app) {
        // The request carries the user id, device id, host version code, the app's number and
        // name, and the channel literal.
        final String number = app.getNumber();
        final GetAvatarAppUrlRequestBean requestBean = new GetAvatarAppUrlRequestBean(UserManager.getInstance().getGodinId(), DeviceInfo.getDeviceId(), "" + SettingsApplication.getInstance().getVersionCode(),
                number, app.getName(), "YYSD");
        AvatarApi.getInstance().getAvatarAppUrl(requestBean, new Subscriber<GetAvatarAppUrlResponseBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures are appended to avatar.log together with the request, then passed to
                // the view if one is present.
                if (e != null && e.toString() != null) {
                    LogWriter.write(("requestBean = " + requestBean.toString() + "\r\nThrowable = " + e.toString() + "  \r\n\r\n").getBytes(),
                            "avatar.log");
                } else {
                    LogWriter.write(("requestBean = " + requestBean.toString() + "\r\nThrowable = null   \r\n\r\n").getBytes(),
                            "avatar.log");
                }
                if (getView() != null) {
                    getView().showError(e);
                } else if (isViewAttached()) {
                    getView().showError(e);
                }

            }

            @Override
            public void onNext(GetAvatarAppUrlResponseBean response) {
                handleResponse(response);
            }

            private void handleResponse(GetAvatarAppUrlResponseBean reponse) {
                // Under the success code, a missing body or an empty download address is logged.
                // Other codes are reported as events and logged. In every case the response, even
                // if null, is handed to the view together with the app, so the view must cope with
                // unusable responses.
                if (reponse != null && reponse.getHead() != null) {
                    if ("000000".equals(reponse.getHead().getStatuscode())) {
                        // 正确返回
                        if (reponse.getBody() == null) {
                            LogWriter.write(("request : " + requestBean.toString() + "\r\n" + "response : " + reponse.toString() + "  \r\n\r\n").getBytes(),
                                    "avatar.log");
                        } else if (reponse.getBody() != null && TextUtils.isEmpty(reponse.getBody().getDown_addr())) {
                            LogWriter.write(("request : " + requestBean.toString() + "\r\n" + "response : " + reponse.toString() + "  \r\n\r\n").getBytes(),
                                    "avatar.log");
                        }

                    } else {
                        if (!StringUtils.isEmpty(reponse.getHead().getStatuscode())) {
                            EventReporter.getInstance().report("NetProtocolEvent_AvatarChannelAppUrl_" + reponse.getHead().getStatuscode());
                        }
                        LogWriter.write(("request : " + requestBean.toString() + "\r\n" + "response : " + reponse.toString() + "  \r\n\r\n").getBytes(),
                                "avatar.log");
                    }
                } else {
                    LogWriter.write(("request : " + requestBean.toString() + "\r\n" + "response : {response = null or reponse.head = null}  \r\n\r\n").getBytes(),
                            "avatar.log");

                }

                if (isViewAttached()) {
                    getView().showAvatarResult(reponse, app);
                }
            }
        });
    }


    public void loadUpdateInfo() {
        Observable.create(new Observable.OnSubscribe<UMengVersionUpdataInfo>() {
            @Override
            public void call(Subscriber<? super UMengVersionUpdataInfo> subscriber) {
                // The stored update info is read on an io thread and shown on the main thread, and
                // only if a view is attached.
                UMengVersionUpdataInfo info = UserManager.getInstance().getUMengInfo();
                subscriber.onNext(info);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UMengVersionUpdataInfo>() {
                    @Override
                    public void call(UMengVersionUpdataInfo info) {
                        showUpdateInfo(info);
                    }

                    private void showUpdateInfo(UMengVersionUpdataInfo info) {
                        if (isViewAttached()) {
                            getView().showUMengInfo(info);
                        }
                    }
                });
    }




    public void registerAppObserver() {
        // Passing true also delivers changes to URIs under CONTENT_URI. Each register call should
        // be matched by unregisterAppObserver so the observer does not outlive the activity.
        activity.getContentResolver().registerContentObserver(UserManager.CONTENT_URI, true, appChangeObserver);
    }

    public void unregisterAppObserver() {
        activity.getContentResolver().unregisterContentObserver(appChangeObserver);
    }

    /**
     * 检测应用更新
     */
    public void checkAppVersion(final Activity activity) {
        AppVersionUpdateRequestBean requestBean = new AppVersionUpdateRequestBean(UserManager.getInstance().getGodinId(), DeviceInfo.getDeviceId(), "" + SettingsApplication.getInstance().getVersionCode(), "YYSD");

        VssqApi.AppUpdateApi api = new ApiClient().create(VssqApi.AppUpdateApi.class);

        // Every branch ends in setUpdateState: 1 only when the status code is the success code,
        // body status is 1 and the URL is non-empty, in which case AppUpdater starts; every other
        // outcome, including failure, sets 0.
        api.checkAppUpdate(requestBean).enqueue(new ApiCallback<AppVersionUpdateResponseBean>() {
            @Override
            public void onResponse(int code, AppVersionUpdateResponseBean responseBean) {
                if(responseBean == null ||  responseBean.getHead() == null) {
                    if (isViewAttached()) {
                        getView().setUpdateState(0);
                    }
                    return;
                }

                String lastResponseStatecode = responseBean.getHead().getStatuscode();
                if ("000000".equals(lastResponseStatecode)) {
                    AppVersionUpdateResponseBean.Body body = responseBean.getBody();
                    if(body != null) {
                        if (body.getStatus() == 1) {
                            if (!StringUtils.isEmpty(body.getUrl())) {
                                if (isViewAttached()) {
                                    getView().setUpdateState(1);
                                }
                                AppUpdater.startUpdate(activity, body.getUrl());
                            } else {
                                if (isViewAttached()) {
                                    getView().setUpdateState(0);
                                }
                            }
                        } else {
                            if (isViewAttached()) {
                                getView().setUpdateState(0);
                            }
                        }
                    } else {
                        if (isViewAttached()) {
                            getView().setUpdateState(0);
                        }
                    }
                } else {
                    // Non-success codes other than "000007" are reported as events before the
                    // state is set to 0.
                    if(!StringUtils.isEmpty(responseBean.getHead().getStatuscode())) {
                        if(!"000007".equals(lastResponseStatecode)) {
                            EventReporter.getInstance().report("NetProtocolEvent_ChannelAppUpdate_" + lastResponseStatecode);
                        }
                    }
                    if (isViewAttached()) {
                        getView().setUpdateState(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isViewAttached()) {
                    getView().setUpdateState(0);
                }
            }
        });
    }

}
