/*
 * Single-method callback that hands over one AppInfo and two AppInfo lists together.
 */
package app.core;

import com.evmenia.vssq.bean.AppInfo;

import java.util.List;

public interface AppListCallback {
	void onAppsReady(AppInfo appInfo, List<AppInfo> digitalAdApp, List<AppInfo> hiddenAdApp);
}
