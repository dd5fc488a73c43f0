/*
 * Runs ad and account jobs on one shared background looper. The message code sent to the lazily
 * created handler picks the job. On its first call, getHandler starts the static HandlerThread
 * named "service" and binds a callback to its looper, so every message posted through the returned
 * handler runs in order on that single thread. MSG_INIT sets up config, device, ad info and
 * strategy before it may load ads. MSG_CHECK branches on login state. MSG_BANNER serializes the
 * current third-mode ad into a parcel file.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.godinsec.virtual.helper.proto.AdInfo;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.BannerlibBean;

import java.util.Arrays;
import java.util.List;

public class AdHandlerThread extends Thread {
    /**
     * These are the message codes matched by the switch in handleMessage. Any other code falls to
     * default and is ignored.
     */
    public static final int MSG_INIT = 0x100;
    public static final int MSG_REFRESH = 0x200;
    public static final int MSG_CLEAN = 0x400;
    public static final int MSG_CHECK = 0x500;
    public static final int MSG_BANNER = 0x600;

    /**
     * The thread is created when the class loads but started only inside getHandler. A Thread can
     * be started once, so the handler == null guard is what keeps start from running a second
     * time.
     */
    private static HandlerThread handlerThread = new HandlerThread("service");
    private static Handler handler;

    public static Handler getHandler() {
        if (handler == null) {
            // The thread must be running before getLooper is called; getLooper waits until the
            // started thread has created its looper.
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what) {
                        case MSG_INIT:
                            // Config and device setup come first, then the imported ad info and
                            // strategy, so loadAds runs after all four. finishInit runs whether or
                            // not ads were loaded.
                            AdTaskManager.getInstance().initConfig();
                            AdTaskManager.getInstance().initDevice();

                            AdTaskManager.getInstance().importAdInfo();
                            AdTaskManager.getInstance().importAdStrategy();

                            // Ads are loaded only when the user setting read by
                            // UserManager.isAdEnabled allows them.
                            if (UserManager.isAdEnabled(SettingsApplication.getInstance())) {
                                AdTaskManager.getInstance().loadAds();
                            }

                            AdTaskManager.getInstance().finishInit();
                            break;
                        case MSG_REFRESH:
                            AdTaskManager.getInstance().refresh();
                            break;
                        case MSG_CLEAN:
                            AdTaskManager.getInstance().clean();
                            break;
                        case MSG_CHECK:
                            // Logged-out users get the config, ad and plugin checks. Logged-in
                            // users instead get their user, VIP and feature data refreshed.
                            if (!UserManager.getInstance().isLoggedIn()) {
                                AdTaskManager.getInstance().checkConfig();
                                AdTaskManager.getInstance().checkAds();
                                AdTaskManager.getInstance().checkPlugins();
                            } else {
                                UserManager.getInstance().refreshUserInfo();
                                UserManager.getInstance().refreshVipInfo();
                                UserManager.getInstance().refreshFeatures();
                            }
                            break;
                        case MSG_BANNER:
                            AdInfo adInfo = AdManager.getInstance().getAd(AppConstants.MODE_THIRD);
                            // When AdManager has no ad for this mode, this message writes nothing.
                            if (adInfo != null) {
                                BannerlibBean bannerlibBean = new BannerlibBean();
                                bannerlibBean.setAd_id(adInfo.getAdId());
                                // Icon paths and destination links are wrapped as lists only when
                                // present. A null array leaves that field of the bean unset.
                                if (null != adInfo.getIconPaths()) {
                                    List<String> striconUrl = Arrays.asList(adInfo.getIconPaths());
                                    bannerlibBean.setIcon_path(striconUrl);
                                }
                                if (null != adInfo.getIconDestLinks()) {
                                    List<String> striconDestLinks = Arrays.asList(adInfo.getIconDestLinks());
                                    bannerlibBean.setIcon_dest_link(striconDestLinks);
                                }

                                // The bean is flattened to parcel bytes and handed to
                                // LogWriter.writeFile with the Banner and banner.parcel names.
                                byte[] icon = ParcelUtils.toBytes(bannerlibBean);
                                LogWriter.writeFile(icon, "Banner", "banner.parcel");
                            }
                            break;
                        default:
                            break;
                    }

                    // Returning true marks every message as handled, including unknown codes.
                    return true;
                }
            });
        }

        return handler;
    }
}
