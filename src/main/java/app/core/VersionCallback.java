/*
 * Callback interface through which a version-check answer is handed back to the code that asked
 * for it.
 */
package app.core;

import com.evmenia.vssq.net.bean.AppVersionUpdateResponseBean;

/**
 * Answer of HostResolver.requestVersion; null when the request failed.
 */
public interface VersionCallback {
    void onResponse(AppVersionUpdateResponseBean callback);
}
