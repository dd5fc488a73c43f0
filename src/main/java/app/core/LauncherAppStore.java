/*
 * Keeps the desk's page-indicator and guide state in static fields shared by every call, plus an
 * instance reader of stored entries. getApps takes every app row from UserManager and drops the
 * status "0" rows. setup rebuilds one indicator image per page and hooks a single page listener to
 * the given pager, replacing the listener of any earlier pager. attachView must come before
 * attachActivity, which shows the guide popup at most once per process and records the versioned
 * guide key.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.graphics.drawable.ColorDrawable;

import com.evmenia.vssq.R;
import com.evmenia.vssq.bean.LauncherApp;

import java.util.ArrayList;

/**
 * The desk's app store reader (getApps) and its page points: setup draws one point per page of 8
 * under the pager and follows the page shown; attachView/attachActivity point the first-start
 * guide at the first entry of the first page.
 */
public class LauncherAppStore {
    /**
     * Entries per pager page, and also the divisor for the indicator count.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * The pager and listener from the last setup call, kept so the next call can unhook the old
     * listener.
     */
    private static ViewPager pager;
    private static ViewPager.OnPageChangeListener pageListener;
    private static View guideView;
    /**
     * Set once the popup has shown and never cleared, so the guide appears at most once per
     * process.
     */
    private static boolean guideShown;

    /**
     * Every desk entry in the store, in stored order; an empty list when there are none. The
     * custom list "0" is left out: the desk appends it itself for users without VIP, so the
     * presenter's filter must not drop it.
     */
    public ArrayList<LauncherApp> getApps() {
        ArrayList<LauncherApp> apps = UserManager.getInstance().getAppList(null, null);
        // Walks backwards so that removing an entry never shifts one that has not been checked
        // yet.
        for (int i = apps.size() - 1; i >= 0; i--) {
            if ("0".equals(apps.get(i).getStatus())) {
                apps.remove(i);
            }
        }
        return apps;
    }

    public static void setup(Context context, ViewPager viewPager, final LinearLayout pointLayout, ArrayList<LauncherApp> apps) {
        // Without an indicator row there is nothing to draw, and the pager is left unhooked.
        if (pointLayout == null) {
            return;
        }
        pointLayout.removeAllViews();
        int size = apps == null ? 0 : apps.size();
        // Ceiling division: 8 entries give 1 point, 9 give 2, and none give 0.
        int pageCount = (size + PAGE_SIZE - 1) / PAGE_SIZE;
        // 4dp converted to pixels, used as the left and right gap around each point.
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            ImageView point = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            point.setLayoutParams(params);
            pointLayout.addView(point);
        }
        // Removes the listener set on the earlier pager, so only one listener updates the points.
        if (pager != null && pageListener != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pageListener = null;
        if (viewPager != null) {
            // The listener holds this call's pointLayout, so later page changes repaint these
            // points.
            pageListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectPoint(pointLayout, position);
                }
            };
            viewPager.addOnPageChangeListener(pageListener);
        }
        // Marks the pager's current page at once, or page 0 when there is no pager.
        selectPoint(pointLayout, viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /**
     * Gives the selected drawable to the child at position and the normal one to the rest. A
     * position past the last point leaves every point normal.
     */
    private static void selectPoint(LinearLayout pointLayout, int position) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            ((ImageView) pointLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.f_point_selected : R.drawable.f_point_normal);
        }
    }

    /**
     * The entry the guide points at.
     */
    public static void attachView(View view) {
        guideView = view;
    }

    /**
     * Shows the guide under the attached entry, once per app version (KeyConstants.getGuideKey).
     */
    public static void attachActivity(Activity activity) {
        // Does nothing when no view is attached, when the guide has already shown, or when the
        // activity is finishing.
        if (guideShown || guideView == null || activity.isFinishing()) {
            return;
        }
        // Set before the popup shows, so a second call cannot show it again.
        guideShown = true;
        TextView tip = new TextView(activity);
        tip.setText(R.string.f_guide_tip);
        tip.setBackgroundResource(R.drawable.f_panel);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        PopupWindow popup = new PopupWindow(tip, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // An empty background drawable lets the focusable popup close on a touch outside it.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.showAsDropDown(guideView);
        // The entry is no longer needed once the popup is anchored to it.
        guideView = null;
        // Writes false under this version's guide key, so the flag is set after the first showing.
        SpUtil.put(activity, KeyConstants.getGuideKey(), false);
    }
}
