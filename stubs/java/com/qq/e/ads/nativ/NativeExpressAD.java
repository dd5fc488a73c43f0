/*
 * Stand-in for the Tencent ad SDK's (GDT, com.qq.e) native express ad loader, which is not served.
 * loadAD answers half a second later on the main thread: when the device is online with the
 * number of plain ad views asked for (onADLoaded), else with onNoAD.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    static final long FETCH_TIME = 500;

    private Context context;
    private ADSize adSize;
    private NativeExpressADListener listener;

    /**
     * appId and posId are ignored here; the SDK sends them with its request to name the app and
     * the ad placement.
     */
    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId,
                           NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isOnline(context)) {
                    listener.onNoAD(new AdError(3001, "网络异常"));
                    return;
                }
                List<NativeExpressADView> views = new ArrayList<>();
                // When online, every call is filled with count views; the SDK asks its server and
                // reports onNoAD when that server serves none.
                for (int i = 0; i < count; i++) {
                    views.add(new NativeExpressADView(context, adSize, listener));
                }
                listener.onADLoaded(views);
            }
        }, FETCH_TIME);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
