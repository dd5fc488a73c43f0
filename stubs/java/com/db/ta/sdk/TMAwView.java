/*
 * Stand-in for the TuiA ad SDK's (com.db.ta.sdk) interactive ad view, which is not served. loadAd
 * answers on the main thread: online it shows a plain text view for the slot and reports
 * onReceiveAd and onAdExposure, offline onFailedToReceiveAd. A click reports onAdClick; destroy
 * empties the view and drops the listener.
 */
package com.db.ta.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TMAwView extends FrameLayout {
    private TmListener listener;

    public TMAwView(Context context) {
        super(context);
    }

    public TMAwView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(TmListener listener) {
        this.listener = listener;
    }

    public void loadAd(final int slotId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!isOnline(getContext())) {
                    listener.onFailedToReceiveAd();
                    return;
                }
                removeAllViews();
                TextView adView = new TextView(getContext());
                adView.setText("推啊互动广告 " + slotId);
                adView.setGravity(Gravity.CENTER);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                });
                addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onReceiveAd();
                listener.onAdExposure();
            }
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
