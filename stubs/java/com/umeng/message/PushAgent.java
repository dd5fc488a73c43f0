/*
 * Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent), which is not served. The
 * app only asks it for the channel, which Umeng reads from the manifest meta-data UMENG_CHANNEL;
 * null when the manifest names none.
 */
package com.umeng.message;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushAgent {
    private static PushAgent instance;
    private Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public String getMessageChannel() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
