/*
 * Calls several backend endpoints and copies their answers into local storage and broadcasts.
 * fetchAuthToken runs asynchronously: it sends the stored phone number and password as an HTTP
 * Basic header, writes the returned token into the user_info content provider, and then calls the
 * AuthCallback. The instance methods run their Retrofit calls with execute(), so they block the
 * thread that calls them. Each one checks HTTP success, then a head, then a statuscode in which
 * "000000" means success, and reports other codes to EventReporter under a per-endpoint prefix.
 * When syncVipStatus gets a 401 it starts fetchAuthToken and does not wait for the result.
 */
package app.core;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.ActivityFuncRequestBean;
import com.evmenia.vssq.bean.ActivityFuncResponseBean;
import com.evmenia.vssq.bean.GetAuthTokenRequestBean;
import com.evmenia.vssq.bean.GetAuthTokenResponseBean;
import com.evmenia.vssq.bean.UploadMobileInfoRequestBean;
import com.evmenia.vssq.bean.UploadMobileInfoResponseBean;
import com.evmenia.vssq.bean.UserInfo;
import com.evmenia.vssq.db.SettingProvider;
import com.evmenia.vssq.net.bean.BaseRequestBean;
import com.evmenia.vssq.net.bean.GetAdsIconRequestBean;
import com.evmenia.vssq.net.bean.GetAdsIconResponseBean;
import com.evmenia.vssq.net.bean.GetGroupRequestBean;
import com.evmenia.vssq.net.bean.GetGroupResponseBean;
import com.evmenia.vssq.net.bean.GetUserVipStatusResponseBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 获取服务器某种网络数据
 */
public class NetProtocolFactory {

    private static final String TAG = "NetProtocolFactory";
    /**
     * One shared Gson, used only to parse the token reply inside fetchAuthToken; a Gson instance
     * can be shared across threads.
     */
    private static Gson gson = new Gson();

    /**
     * Receives the outcome of fetchAuthToken. onSuccess runs on the main thread once the token is
     * stored; where onError runs depends on which step failed.
     */
    public interface AuthCallback{

        void onSuccess();

        void onError(AppException e);
    }

    /**
     * Asynchronous. With no logged-in user, onError fires at once, on the caller's thread, and no
     * request is sent.
     */
    public static void fetchAuthToken(final AuthCallback callback) {
        GetAuthTokenRequestBean requestBean = new GetAuthTokenRequestBean();
        requestBean.setImei(DeviceInfo.getImei());

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            callback.onError(new AppException("用户未登录...."));
            return;
        }

        // The credentials are joined as number:password before encoding. For example, number 123
        // and password ab give the text "123:ab", which then becomes the Basic header value.
        String auth = userInfo.getNumber() + ":" + userInfo.getPassword();
        // NO_WRAP matters here: the default Base64 flags append a line break, which would end up
        // inside the header value.
        String authorization = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

        requestBean.setPhone_num(userInfo.getNumber());
        requestBean.setApp_version(SettingsApplication.getInstance().getAppVersion());

        // Only status 200 counts as success. Any other HTTP code, including other 2xx codes, takes
        // the else branch and is treated as an expired token. Transport failures go to onFailure
        // instead.
        AuthTokenClient.getInstance().getAuthToken(requestBean, "Basic " + authorization).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // Reading the body and updating the provider block, so they run on
                        // Schedulers.io(). onNext is delivered on the main thread. This try only
                        // catches errors thrown while the chain is built. A throw inside saveToken,
                        // such as an answer without a body, goes to the observer's onError and so to
                        // the callback's onError.
                        Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                saveToken(subscriber);
                            }
                            public void saveToken(Subscriber<? super String> subscriber) {
                                GetAuthTokenResponseBean responseBean = null;
                                try {
                                    // An IOException while reading is only printed. The null bean
                                    // then fails on the getBody() calls below, and that failure
                                    // reaches onError as the comment above describes.
                                    responseBean = gson.fromJson(response.body().string(), GetAuthTokenResponseBean.class);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                ContentValues values = new ContentValues();
                                values.put("token", responseBean.getBody().getToken());
                                values.put("expiration", responseBean.getBody().getExpiration());
                                values.put("current_time", responseBean.getBody().getCurrent_time());
                                // Selection and arguments are null, so the provider's update for
                                // this URI alone decides which rows receive the token, expiration
                                // and current_time.
                                SettingsApplication.getInstance().getContentResolver().update(Uri.parse("content://evmenia.vssq/user_info"), values, null, null);
                                // Only onNext is emitted and onCompleted never is, so success
                                // reaches the callback through onNext alone.
                                subscriber.onNext("1");
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                callback.onError(new AppException(e));
                            }

                            @Override
                            public void onNext(String result) {
                                onTokenSaved(result);
                            }
                            public void onTokenSaved(String result) {
                                callback.onSuccess();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This reports errors raised while the chain is built or subscribed. It
                        // does not see failures inside saveToken, which take the observer's
                        // onError path.
                        callback.onError(new AppException(e));
                    }
                } else {
                    // token 过期
                    Intent intent = new Intent();
                    // Broadcasts onAuthorizationError before onError, so receivers learn of it
                    // whatever the callback does.
                    intent.setAction("com.evmenia.vssq.onAuthorizationError");
                    SettingsApplication.getInstance().sendBroadcast(intent);
                    // The callback receives onError after the broadcast has gone out.
                    callback.onError(new AppException("token过期返回码不是200"));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only the text from t.toString() is kept in the AppException; the original
                // Throwable and its stack are not attached.
                callback.onError(new AppException(t.toString()));
            }
        });
    }

    /**
     * Blocks on network I/O, so it must run off the main thread. It returns true once a reply with
     * a head has been processed, including non-success codes. It returns false with no logged-in
     * user, on an HTTP failure or IOException, or when the head or a success body is missing. With
     * no user, it only resets the ad service cache and sends nothing.
     */
    public boolean syncVipStatus() {
        boolean result = false;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        if (userInfo == null) {
            try {
                LocalAdService.getInstance().resetCache();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return result;
        }

        String token = userInfo.getToken();
        String authorization = null;
        // The token is sent as the Basic user name with an empty password: token t becomes "t:"
        // before encoding. With no token, the header argument stays null.
        if (!StringUtils.isEmpty(token)) {
            authorization = Base64.encodeToString((token + ":").getBytes(), Base64.NO_WRAP);
            authorization = "Basic " + authorization;
        }

        BaseRequestBean requestBean = new BaseRequestBean(SettingsApplication.getInstance().getImei(), SettingsApplication.getInstance().getAppVersion(), userInfo.getGodin_id());

        retrofit2.Call<GetUserVipStatusResponseBean> getUserVipStatusCall = new ApiClient().create(VssqApi.UserVipStatusApi.class).getUserVipStatus(requestBean, authorization);
        GetUserVipStatusResponseBean responseBean = null;
        try {
            Response<GetUserVipStatusResponseBean> response = getUserVipStatusCall.execute();

            if (response.isSuccessful()) {
                responseBean = response.body();
            } else {
                // A 401 starts a token refresh and ignores its result. This call still returns
                // false, so the new token is only used by a later sync.
                if (response.code() == 401) {
                    fetchAuthToken(new AuthCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(AppException error) {

                        }
                    });
                }
            }

            // A reply without a head, or a success without a body, counts as an empty body.
            if (responseBean == null || responseBean.getHead() == null
                    || ("000000".equals(responseBean.getHead().getStatuscode()) && responseBean.getBody() == null)) {
                return result;
            }

            String statuscode = responseBean.getHead().getStatuscode();
            ContentValues values = new ContentValues();
            values.put("godin_id", userInfo.getGodin_id());
            values.put("update_time", System.currentTimeMillis());
            // activate stays -1 unless a body supplies it. As a result, the activation broadcast
            // at the end fires only when the server sent activate 1.
            int activate = -1;
            if ("000000".equals(statuscode)) {
                activate = responseBean.getBody().getActivate();
                values.put("remain_days", responseBean.getBody().getRemain_days());
                values.put("valid_time", responseBean.getBody().getValid_time());
                // update_code is set to 1 for "000000" and "000029" and to 0 for any other code.
                // update_time and godin_id are written in every case.
                values.put("update_code", 1);
                values.put("activate", activate);
                // refreshVip runs only while days remain. A reply with remain_days 0 still stores
                // its values but skips the refresh.
                if (responseBean.getBody().getRemain_days() > 0) {
                    UserManager.getInstance().refreshVip();
                }
            } else if ("000029".equals(statuscode)) {
                // For "000029", remain_days is forced to -1. activate is stored only when a body
                // came along.
                values.put("remain_days", -1);
                values.put("update_code", 1);
                if (responseBean.getBody() != null) {
                    activate = responseBean.getBody().getActivate();
                    values.put("activate", activate);
                }
            } else {
                if (!StringUtils.isEmpty(statuscode)) {
                    EventReporter.getInstance().report("NetProtocolEvent_GetUserVipStatus_" + statuscode);
                }
                values.put("update_code", 0);
            }
            // isVip is read before and after updateUserInfo, with the cache reset in between, so
            // the second reading reflects the new row. A RemoteException leaves that flag at
            // false.
            boolean before_vip = false;
            boolean after_vip = false;
            try {
                before_vip = LocalAdService.getInstance().isVip();
                LocalAdService.getInstance().resetCache();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            UserManager.getInstance().updateUserInfo(values);
            try {
                after_vip = LocalAdService.getInstance().isVip();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // The kill broadcast is sent only when the VIP state changed, once per package from
            // getPkgNames("2"). Passing a receiver permission limits delivery to apps that hold
            // com.vssq.permission.
            if (before_vip != after_vip) {
                // vip状态发生了变化时，向名单中的每个包发送广播
                ArrayList<String> allowList = UserManager.getInstance().getPkgNames("2");
                if (allowList != null && allowList.size() > 0) {
                    for (String pkgName : allowList) {
                        Intent intent = new Intent();
                        intent.setAction("com.quabedor.webusiness.repair");
                        intent.putExtra("pkgName", pkgName);
                        intent.putExtra("action", "kill");
                        try {
                            // The extras are read from the service again for each package. If one
                            // call throws, the later extras stay unset, but the intent is still
                            // sent.
                            intent.putExtra("v", LocalAdService.getInstance().isVip());
                            intent.putExtra("l", LocalAdService.getInstance().isAdAvailable());
                            intent.putExtra("d", LocalAdService.getInstance().getAdPath());
                            intent.putExtra("m", LocalAdService.getInstance().hasFeature(pkgName));
                            intent.putExtra("n", "n");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        SettingsApplication.getInstance().sendBroadcast(intent, "com.vssq.permission");
                    }
                }
            }

            // activate等于1时，发送激活广播
            if (activate == 1) {
                Intent intent = new Intent();
                intent.setAction("com.quabedor.webusiness.ActivateVipReceiver");
                LocalBroadcastManager.getInstance(SettingsApplication.getInstance()).sendBroadcast(intent);
            }

            // true means the reply was processed, not that the user is VIP; codes other than
            // "000000" also reach this line.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocks on network I/O. On success it stores the ad strategy, inserts one provider row per
     * icon, and downloads each icon to external storage under vssq/ads_icon. It returns true
     * whenever a reply with a head arrives, whatever its statuscode.
     */
    public boolean fetchAdsIcons() {
        boolean result = false;
        GetAdsIconRequestBean requestBean = new GetAdsIconRequestBean(SettingsApplication.getInstance().getImei(), SettingsApplication.getInstance().getAppVersion());

        retrofit2.Call<GetAdsIconResponseBean> getAdsIconCall = new ApiClient().create(VssqApi.AdsIconApi.class).getAdsIcon(requestBean);
        GetAdsIconResponseBean responseBean = null;
        try {
            Response<GetAdsIconResponseBean> response = getAdsIconCall.execute();
            if (response != null && response.isSuccessful()) {
                responseBean = response.body();
            } else {
                return result;
            }

            if (responseBean == null) {
                return result;
            }

            if (responseBean.getHead() == null) {
                return result;
            }

            String statuscode = responseBean.getHead().getStatuscode();
            if ("000000".equals(statuscode)) {
                if (responseBean.getBody() != null) {
                    // 读取此次请求中的广告icon入库
                    AdConfig.put(AdConfig.ConfigKey.STRATEGY_SECTION, AdConfig.ConfigKey.STRATEGY_NAME, responseBean.getBody().getAds_strategy());
                    ArrayList<GetAdsIconResponseBean.Body.AdsIcon> ads_icons = responseBean.getBody().getAds_icon();
                    if (ads_icons != null && ads_icons.size() > 0) {
                        for (GetAdsIconResponseBean.Body.AdsIcon ads_icon : ads_icons) {
                            // 广告入库
                            ContentValues values = new ContentValues();
                            values.put("icon_link", ads_icon.getIcon_link());
                            values.put("jump_link", ads_icon.getJump_link());
                            values.put("position", ads_icon.getPosition());
                            // Rows are inserted, never updated, and this method removes none.
                            // Running it twice therefore inserts the same icons twice unless the
                            // provider handles duplicates.
                            SettingsApplication.getInstance().getContentResolver().insert(SettingProvider.CONTENT_URI, values);
                            // 广告图下载到本地
                            String filename = Hashing.hash(ads_icon.getIcon_link()) + ".png";
                            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "vssq" + File.separator + "ads_icon";
                            File dir = new File(path);
                            if (!dir.exists())
                                dir.mkdirs();
                            File file = new File(dir, filename);
                            if (file.exists())
                                file.delete();
                            // task.path carries the destination file. The URL is passed both in
                            // the task and as the first argument.
                            DownloadTask task = new DownloadTask();
                            task.url = ads_icon.getIcon_link();
                            task.path = file.getAbsolutePath();
                            new Downloader().download(ads_icon.getIcon_link(), task);
                        }
                    } else {
                        // "defaultAds" is set to false both when the body has no icons and when
                        // there is no body at all.
                        AdConfig.put("defaultAds", false);
                    }
                } else {
                    AdConfig.put("defaultAds", false);
                }
            } else {
                // Unlike the other methods, this one reports every non-success code, including an
                // empty one; a null code produces the suffix "null".
                EventReporter.getInstance().report("NetProtocolEvent_GetAdsIcon_" + statuscode);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocks on network I/O and sends the request as a map built by toMap(). A body is saved group
     * by group through saveGroup whatever the statuscode, and true is returned whenever a head was
     * present.
     */
    public boolean fetchGroups() {
        boolean result = false;
        GetGroupRequestBean requestBean = new GetGroupRequestBean(SettingsApplication.getInstance().getImei(), SettingsApplication.getInstance().getAppVersion(), "1");

        retrofit2.Call<GetGroupResponseBean> requestCall = new ApiClient().create(VssqApi.CommGroupApi.class).getCommGroups(requestBean.toMap());
        GetGroupResponseBean responseBean = null;
        try {
            Response<GetGroupResponseBean> response = requestCall.execute();
            if (response != null && response.isSuccessful()) {
                responseBean = response.body();
            } else {
                return result;
            }

            if (responseBean == null) {
                return result;
            }

            if (responseBean.getHead() == null) {
                return result;
            }

            String statusCode = responseBean.getHead().getStatuscode();
            // Empty codes are not reported, and "000000" counts as success.
            if (!StringUtils.isEmpty(statusCode) && !"000000".equals(statusCode)) {
                EventReporter.getInstance().report("NetProtocolEvent_GetGroup_" + statusCode);
            }

            // The body is used even when the statuscode was not "000000".
            if (responseBean.getBody() != null) {
                ArrayList<GetGroupResponseBean.GroupInfo> groupInfos = responseBean.getBody().getGroup_info();
                if (groupInfos != null) {
                    for (GetGroupResponseBean.GroupInfo groupInfo: groupInfos) {
                        ContentValues values = new ContentValues();
                        values.put("group_key", groupInfo.getGroup_key());
                        values.put("group_number", groupInfo.getGroup_number());
                        values.put("type", groupInfo.getType());
                        UserManager.getInstance().saveGroup(values);
                    }
                }
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocks on network I/O. It returns the parsed reply, including replies with non-success
     * codes, so the caller can read the head. It returns null on an HTTP failure, a missing body,
     * a missing head, or an IOException.
     */
    public ActivityFuncResponseBean postActivityFunc(int activityId, String number, String event, ActivityFuncRequestBean.Attach attach) {
        ActivityFuncResponseBean responseBean = null;

        ActivityFuncRequestBean requestBean = new ActivityFuncRequestBean();
        requestBean.setGodin_id(UserManager.getInstance().getGodinId());
        requestBean.setImei(DeviceInfo.getImei());
        requestBean.setApp_version(SettingsApplication.getInstance().getAppVersion());
        requestBean.setActivity_id(activityId);
        requestBean.setNumber(number);
        requestBean.setEvent(event);
        requestBean.setAttach(attach);

        retrofit2.Call<ActivityFuncResponseBean> requestCall = new ApiClient().create(VssqApi.ActivityFuncApi.class).getActivityFunc(requestBean);
        try {
            Response<ActivityFuncResponseBean> response = requestCall.execute();
            if (response != null && response.isSuccessful()) {
                responseBean = response.body();
            } else {
                return responseBean;
            }

            if (responseBean == null) {
                return responseBean;
            }

            if (responseBean.getHead() == null) {
                // A reply that has a body but no head is discarded and null is returned.
                return null;
            }

            String statusCode = responseBean.getHead().getStatuscode();
            if (!StringUtils.isEmpty(statusCode) && !"000000".equals(statusCode)) {
                EventReporter.getInstance().report("NetProtocolEvent_ac_func_" + statusCode);
            }
        } catch (IOException e) {
            // When execute() throws, responseBean is still null, so null is returned.
            e.printStackTrace();
        }
        return responseBean;
    }

    public boolean uploadMobileInfo() {
        // The result sits in a one-element array so that the anonymous Subscriber can write to it.
        final boolean[] result = {false};

        UploadMobileInfoRequestBean requestBean = new UploadMobileInfoRequestBean();
        requestBean.setImei(DeviceInfo.getImei());
        requestBean.setApp_version(SettingsApplication.getInstance().getAppVersion());
        // The market value is a fixed literal; the device fields come from SettingsApplication.
        requestBean.setMarket("YYSD");
        requestBean.setDevice_factory(SettingsApplication.getInstance().getManufacturer());
        requestBean.setDevice_model(SettingsApplication.getInstance().getDeviceModel());
        requestBean.setOs_version(SettingsApplication.getInstance().getOsVersion());
        requestBean.setOs_type("android");

        AvatarApi.getInstance().uploadMobileInfo(requestBean, new Subscriber<UploadMobileInfoResponseBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An error leaves the result false.
                result[0] = false;
            }

            @Override
            public void onNext(UploadMobileInfoResponseBean responseBean) {
                handleResponse(responseBean);
            }

            public void handleResponse(UploadMobileInfoResponseBean responseBean) {
                if (responseBean == null) {
                    return;
                }

                if (responseBean.getHead() == null) {
                    return;
                }

                // Only "000000" sets true. A null bean or a missing head returns early and leaves
                // it false.
                if ("000000".equals(responseBean.getHead().getStatuscode())) {
                    result[0] = true;
                } else {
                    if (!StringUtils.isEmpty(responseBean.getHead().getStatuscode())) {
                        EventReporter.getInstance().report("NetProtocolEvent_UploadMobileInfo_" + responseBean.getHead().getStatuscode());
                    }
                }
            }
        });
        return result[0];
    }
}
