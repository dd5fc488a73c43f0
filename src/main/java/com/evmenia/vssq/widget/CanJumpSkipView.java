/*
 * Count-down skip label. startTime shows the full count, and a main-looper Handler runs tick once
 * a second to lower it. At zero the text drops the number and the callback runs once. Restarting
 * or detaching removes the pending tick.
 */
package com.evmenia.vssq.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The skip button of the ad screens: after startTime it counts the skip time down once a second
 * ("跳过 5", "跳过 4", …) and at zero tells its callback once.
 */
public class CanJumpSkipView extends TextView {

    public interface SkipCompleteCallBack {
        void skipCompleteCallBack();
    }

    private SkipCompleteCallBack callBack;
    /**
     * The default is 5 seconds when setSkipTime is not called; only startTime reads it.
     */
    private int skipTime = 5;
    private int remain;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            remain--;
            // With 5, the label reads 5, then 4 down to 1 after one to four seconds, and after
            // five seconds it reads 跳过 and the callback fires. A count of 0 or less ends on the
            // first tick.
            if (remain > 0) {
                showRemain();
                handler.postDelayed(this, 1000);
            } else {
                setText("跳过");
                if (callBack != null) {
                    callBack.skipCompleteCallBack();
                }
            }
        }
    };

    public CanJumpSkipView(Context context) {
        super(context);
    }

    public CanJumpSkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSkipCompleteCallBack(SkipCompleteCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * In seconds.
     */
    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public void startTime() {
        // Removing a pending tick first keeps a restart from running two count-downs at once.
        handler.removeCallbacks(tick);
        remain = skipTime;
        showRemain();
        handler.postDelayed(tick, 1000);
    }

    private void showRemain() {
        setText("跳过 " + remain);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the count, so no callback fires after the view leaves the window.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
