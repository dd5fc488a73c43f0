/*
 * Converts between dp and pixels with the display density, rounding to nearest for positive
 * values.
 */
package app.core;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5, plus 0.5 is 28.0, cast to 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 像素换算成 dp
     */
    public static int toDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
