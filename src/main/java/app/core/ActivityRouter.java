/*
 * Resolves an ad's screen name to a screen class. It strips the direct-ad suffix and then any
 * package prefix, and matches the remaining simple name against the two known ad screens; any
 * other name gives null.
 */
package app.core;

import android.text.TextUtils;

import com.evmenia.vssq.view.tencent.TencentAdNativeActivity;
import com.evmenia.vssq.view.tencent.TencentAdSplashActivity;

/**
 * Maps the screen name of an ad (AdInfo.getActivityName) to the screen that shows it. The name may
 * be the simple or the full class name, with AdUtil.DIRECT_SUFFIX for direct ads.
 */
public class ActivityRouter {

    /**
     * The ad screen, or null when no screen shows ads of that name.
     */
    public static Class<?> getTargetClass(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return null;
        }
        String name = activityName;
        // The suffix is removed first, so the package strip below sees the bare class name.
        if (name.endsWith(AdUtil.DIRECT_SUFFIX)) {
            name = name.substring(0, name.length() - AdUtil.DIRECT_SUFFIX.length());
        }
        // lastIndexOf gives -1 when there is no dot, so the +1 keeps the whole name; e.g.
        // "a.b.Foo:direct" becomes "Foo".
        name = name.substring(name.lastIndexOf('.') + 1);
        if (TencentAdSplashActivity.class.getSimpleName().equals(name)) {
            return TencentAdSplashActivity.class;
        }
        if (TencentAdNativeActivity.class.getSimpleName().equals(name)) {
            return TencentAdNativeActivity.class;
        }
        return null;
    }
}
