/*
 * Callbacks the desk screen implements, so the presenter can push app lists, VIP and accessibility
 * state, avatar lookups, errors and update info without touching widgets itself.
 */
package app.core;

import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.bean.UMengVersionUpdataInfo;
import com.evmenia.vssq.net.bean.GetAvatarAppUrlResponseBean;

import java.util.ArrayList;

/**
 * What LauncherPresenter asks of the desk.
 */
public interface LauncherView {
    void showApps(ArrayList<LauncherApp> apps);

    void setVipState(boolean vip);

    void setAccessibleEnabled(boolean returnBack);

    void showAvatarResult(GetAvatarAppUrlResponseBean response, LauncherApp app);

    void showError(Throwable e);

    void showUMengInfo(UMengVersionUpdataInfo info);

    void setUpdateState(int state);
}
