/*
 * Chooses the screen position for a popup beside an anchor view: below the anchor when the popup
 * fits in the space underneath, otherwise directly above. In both cases x matches the anchor's
 * left edge.
 */
package app.core;

import android.view.View;

/**
 * 计算popup的x,y坐标
 */
public class PopupPositionUtil {

    public static int[] calculatePopupPosition(View anchorView, View popupView) {
        int[] xy = new int[2];
        int[] anchorArr = new int[2];
        anchorView.getLocationOnScreen(anchorArr);

        int anchorHeight = anchorView.getHeight();
        int screenHeight = IoUtils.getScreenHeight(anchorView.getContext());
        int statusBarHeight = IoUtils.getStatusBarHeight(anchorView.getContext());

        // Measuring with UNSPECIFIED gives the popup's natural size before it has been laid out or
        // shown.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 计算高宽
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();

        // For example, with a screen height of 1920, anchor top at 1700, anchor height 100 and
        // popup height 200, the space below is 120, which is less than 200, so y = 1700 − 200 =
        // 1500.
        boolean notEnoughBottomSpace = (screenHeight - anchorArr[1] - anchorHeight) < popupHeight;
        if (notEnoughBottomSpace) {
            xy[0] = anchorArr[0];
            xy[1] = anchorArr[1] - popupHeight;
        } else {
            xy[0] = anchorArr[0];
            xy[1] = anchorArr[1] + anchorHeight;
        }
        return xy;
    }
}
