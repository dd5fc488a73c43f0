/*
 * Stand-in for the Tencent ad SDK's (GDT, com.qq.e) native express ad view, which is not served: a
 * plain text view. render draws it and reports onRenderSuccess and onADExposure; a click reports
 * onADClicked; destroy empties it.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        if (listener == null) {
            return;
        }
        TextView adView = new TextView(getContext());
        adView.setText("广点通原生广告");
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listener.onRenderSuccess(this);
        // Exposure is reported at render time, even for a view that is never shown; the SDK
        // reports it once the ad is on screen.
        listener.onADExposure(this);
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
