/*
 * Builds one dot view per adapter page when setViewPager is called, and keeps the selected flag on
 * the dot of the current page through a page-change listener it registers on that pager.
 */
package com.evmenia.vssq.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evmenia.vssq.R;

/**
 * ViewPager 的圆点指示器：每页一个点，当前页的点为选中状态
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 按适配器的页数画点；翻页监听用 addOnPageChangeListener，不影响页面自己的 setOnPageChangeListener
     */
    public void setViewPager(ViewPager pager) {
        // Moving to another pager unhooks the old one first, so only one pager updates the dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        // No adapter gives no dots. The count is read once here, so this must be called again for
        // a different page count.
        int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // 8 dp in pixels, rounded: at density 2.75 it is 22.5, cast to 22 px, with an 11 px margin
        // on each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            dot.setBackgroundResource(R.drawable.e_indicator_dot);
            addView(dot, lp);
        }
        // Marks the current page before listening, so the right dot shows at once.
        selectDot(pager.getCurrentItem());
        pager.addOnPageChangeListener(pageListener);
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position past the last dot selects none.
            getChildAt(i).setSelected(i == position);
        }
    }
}
