/*
 * Backs the personal-center screen: it shows VIP info for the stored GODIN_ID, checks for a new
 * version through HostResolver, opens the update screen or a dialog, and launches QQ links and
 * group joins from the held BaseActivity. checkVersion and openUpdate share state. The version
 * callback fills versionName, downloadUrl, updateMsg and statusMsg and also posts a Message to the
 * supplied Handler, and openUpdate decides from those fields. Calling openUpdate before a version
 * reply arrives therefore falls through to the dialog. joinQqGroup fetches the group key on an IO
 * thread and acts on the main thread.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.appbase.BaseActivity;
import com.evmenia.vssq.bean.GroupInfo;
import com.evmenia.vssq.bean.VipInfoBean;
import com.evmenia.vssq.net.bean.AppVersionUpdateResponseBean;
import com.evmenia.vssq.subsettings.NewVersionActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalCenterPresenter extends WeakHolder<PersonalCenterView> {
    String logTag = "SettingsMainPresenter";
    private static final String TAG = "PersonalCenterPresenter";

    /**
     * Set by the checkVersion callback. openUpdate opens NewVersionActivity only when this field
     * and downloadUrl are both non-null.
     */
    private String versionName = null;

    private String updateMsg = null;

    /**
     * Head status message of the latest version reply. It is reused as the dialog text when no
     * update data is held.
     */
    private String statusMsg = null;

    private String downloadUrl;
    /**
     * A single Toast is created in the constructor and reused by showToast, so each call only
     * swaps its text.
     */
    private Toast toast;
    BaseActivity activity;
    HostResolver versionApi;
    Handler handler;
    public static final Uri GESTURE_URI = Uri.parse("content://com.privatespace.godinsec.glauncher.gesturecode/gesture");
    private DialogHelper dialogHelper;

    private GroupInfo groupInfo;

    private QqGroupDialog qqGroupDialog;

    /**
     * The Handler receives the checkVersion results. The activity is the context for the dialogs,
     * the toast and every Intent started here.
     */
    public PersonalCenterPresenter(BaseActivity activity, Handler mHandler) {
        this.activity = activity;
        this.versionApi = new HostResolver();
        this.handler = mHandler;
        this.dialogHelper = new DialogHelper(this.activity);
        this.qqGroupDialog = new QqGroupDialog(this.activity, R.layout.dialog_add_qqgroup, new int[]{
                R.id.ll_add_external_qqgroup,
                R.id.ll_add_inside_qqgroup,
                R.id.setting_share_cancel});

        toast = Toast.makeText(this.activity, "", Toast.LENGTH_SHORT);
    }


    public void loadVipInfo() {
        // Nothing is shown when no GODIN_ID is stored. Otherwise the VIP info from UserManager is
        // passed to the view without a null check.
        String godinId = PrefsStore.get().getString("GODIN_ID", "");
        if (!StringUtils.isEmpty(godinId)) {
            VipInfoBean bean = UserManager.getInstance().getVipInfo(godinId);
            if (hasValue()) {
                get().showVipInfo(bean);
            }
        }
    }


    public void checkVersion() {
        // 检测最新版本时, 需要将当前版本的版本号告诉服务器
        String versionCode = SettingsApplication.getInstance()
                .getAppVersionCode() + "";


        versionApi.requestVersion("4",
                versionCode, new VersionCallback() {
                    @Override
                    public void onResponse(AppVersionUpdateResponseBean callback) {
                        // When the reply has a body, posts what=1 with a Bundle of statuscode,
                        // statusmsg, new_version, update_msg and downLoadPath. Otherwise it posts
                        // what=0 with no data. The fields are updated before posting, so
                        // openUpdate sees them.
                        Message msg = new Message();
                        // statusMsg is taken even when there is no body, so the no-update dialog
                        // can still show the server's message.
                        if (callback != null && callback.getHead() != null) {
                            statusMsg = callback.getHead().getStatusmsg();
                        }
                        if (callback != null && callback.getBody() != null) {
                            Bundle bundle = new Bundle();

                            downloadUrl = callback.getBody().getUrl();

                            versionName = callback.getBody().getVersion_name();

                            updateMsg = callback.getBody().getUpdate_msg();

                            bundle.putString("statuscode", callback.getHead()
                                    .getStatuscode());
                            bundle.putString("statusmsg", statusMsg);
                            bundle.putString("new_version", versionName);
                            bundle.putString("update_msg", updateMsg);
                            bundle.putString("downLoadPath", downloadUrl);
                            msg.what = 1;
                            msg.setData(bundle);

                            handler.sendMessage(msg);
                        } else {
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    public void openUpdate() {
        // 如果有更新内容直接处理
        if (versionName != null && downloadUrl != null) {
            Intent intent = new Intent(activity, NewVersionActivity.class);
            if (downloadUrl != null && versionName != null) {
                intent.putExtra("downLoadPath", downloadUrl);
                intent.putExtra("version", versionName);
                if (updateMsg != null) {
                    intent.putExtra("update_msg", updateMsg);
                }
                activity.startActivity(intent);
            }
        } else {
            // 如果没有更新内容, 弹出提示对话框
            if (dialogHelper != null) {
                dialogHelper.showDialog("113100", statusMsg);
            }
        }
    }

    public void refresh() {
    }

    /**
     * 跳转到qq
     */
    public boolean openQqLink(String key, int type) {

        boolean successFlag = true;

        Intent intent = new Intent();
        // Builds a deep link whose last parameter is the given key. Type 1 sets real_app to true
        // and any other type sets it to false.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        if (type == 1) {
            intent.putExtra("real_app", true);
        } else {
            intent.putExtra("real_app", false);
        }
        // Returns false when starting the Intent throws, for example when no installed app handles
        // the mqqopensdkapi scheme.
        try {
            activity.startActivity(intent);

        } catch (Exception e) {
            successFlag = false;
        }

        return successFlag;
    }

    /**
     * 加入qq群
     */
    public void joinQqGroup() {

        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Runs on an IO thread. Group 1's key from UserManager replaces the built-in
                // default only when it is non-empty, and exactly one onNext is emitted, with no
                // onCompleted.
                GroupInfo info = UserManager.getInstance().getGroupInfo(1);
                String groupKey = "YOUR_QQ_GROUP_KEY";
                if (info != null && !(StringUtils.isEmpty(info.getGroup_key()))) {
                    groupKey = info.getGroup_key();
                }
                subscriber.onNext(groupKey);
            }
        }).subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread()) // 指定 Subscriber 的回调发生在主线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        joinWithKey(s);
                    }

                    public void joinWithKey(String groupKey) {
                        // The group is joined only while the app is in the foreground; otherwise a
                        // toast is shown instead.
                        if (AppStateChecker.isAppForeground(activity)) {
                            IoUtils.joinGroup(activity, groupKey);
                        } else {
                            showToast("\u554a\u5594~\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        }
                    }
                });
    }


    private void showToast(String text) {
        toast.setText(text);
        toast.show();
    }

}
