/*
 * Turns a host value into a one-element address array, and wraps the app update request so that
 * the response body goes straight to a VersionCallback.
 */
package app.core;

import android.text.TextUtils;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.net.bean.AppVersionUpdateRequestBean;
import com.evmenia.vssq.net.bean.AppVersionUpdateResponseBean;

/**
 * Works out download addresses on the backend, and asks the backend for the newest version.
 */
public class HostResolver {

    /**
     * A full address (http:// or https://) stands for itself. Anything else is a path on the
     * backend host. Null for an empty host.
     */
    public String[] resolve(String host, int port, String suffix, int num) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (host.startsWith("http://") || host.startsWith("https://")) {
            return new String[]{host};
        }
        // The path gets a leading slash if it lacks one, so "ads/a.png" and "/ads/a.png" both
        // become ApiClient.getHost() + "/ads/a.png".
        return new String[]{ApiClient.getHost() + (host.startsWith("/") ? host : "/" + host)};
    }

    /**
     * Asks ChannelAppUpdate for the newest version of the given type. The callback runs on the
     * main thread, with null when the request failed.
     */
    public void requestVersion(String type, String versionCode, final VersionCallback callback) {
        // Sends the imei, the app version name, the given versionCode and AppConfig.CHANNEL; type
        // is set separately on the bean.
        AppVersionUpdateRequestBean requestBean = new AppVersionUpdateRequestBean(SettingsApplication.getInstance().getImei(),
                SettingsApplication.getInstance().getAppVersionName(), versionCode, AppConfig.CHANNEL);
        requestBean.setType(type);
        new ApiClient().create(VssqApi.AppUpdateApi.class).checkAppUpdate(requestBean).enqueue(new ApiCallback<AppVersionUpdateResponseBean>() {
            @Override
            public void onResponse(int code, AppVersionUpdateResponseBean body) {
                // Whatever body ApiCallback delivers is passed on as it is.
                callback.onResponse(body);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onResponse(null);
            }
        });
    }
}
