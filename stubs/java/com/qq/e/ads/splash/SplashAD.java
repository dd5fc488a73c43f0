/*
 * Stand-in for the Tencent ad SDK's (GDT, com.qq.e) splash ad, which is not served. Like the SDK
 * it fetches the ad as soon as it is built and shows it in the given container: here the ad is a
 * plain text view. Half a second later it presents (onADPresent) when the device is online, or
 * reports onNoAD when it is not. A click on the ad reports onADClicked. The skip view stays with
 * the screen that owns it.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    static final long FETCH_TIME = 500;

    private Activity activity;
    private ViewGroup adContainer;
    private SplashADListener listener;

    /**
     * skipContainer, appId, posId and fetchDelay are ignored; the SDK uses fetchDelay as its
     * longest wait for an ad.
     */
    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId,
                    String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.listener = listener;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchAndShow();
            }
        }, FETCH_TIME);
    }

    private void fetchAndShow() {
        if (activity.isFinishing() || listener == null) {
            return;
        }
        if (!isOnline(activity)) {
            listener.onNoAD(new AdError(3001, "网络异常"));
            return;
        }
        TextView adView = new TextView(activity);
        adView.setText("广点通开屏广告");
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Nothing follows onADPresent: no onADTick countdown and no onADDismissed, which the SDK
        // sends when the ad runs out or is skipped.
        listener.onADPresent();
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
