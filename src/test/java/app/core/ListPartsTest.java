/*
 * Checks the three-page permission guide in StartFailesDialog and the list pieces
 * AppWhitelistAdapter, BaseRecyclerAdapter with CommonViewHolder, and HeaderFooterAdapter. setUp
 * gives each test a bare Activity holding one RecyclerView with a vertical linear layout and no
 * item animator. Tests set an adapter and call layout to measure and place it at 480 × 2000, then
 * read the laid-out children. Because rows are only rebound on layout, every data change or click
 * that alters rows is followed by layout before the children are inspected again.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.bean.AppInfo;
import com.evmenia.vssq.widget.CircleIndicator;
import com.quabedor.webusiness.utils.dialog.StartFailesDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The permission guide screen and the list parts.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPartsTest {

    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an animator, removals and moves are applied at the next layout rather than
        // leaving disappearing children, which keeps the child counts and indexes exact.
        list.setItemAnimator(null);
        activity.setContentView(list);
    }

    private void layout() {
        // An explicit exact measure and layout puts the rows in place; at 2000 px high, every row
        // of these short lists becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static int imageRes(View row, int id) {
        // Reads, through the Robolectric shadow, the resource id that the icon's drawable was
        // created from, so the chosen mipmap can be compared.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guidePagesMoveIndicatorAndTitle() {
        StartFailesDialog guide = Robolectric.buildActivity(StartFailesDialog.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        CircleIndicator indicator = guide.findViewById(R.id.indicator);
        TextView title = guide.findViewById(R.id.guide_title);
        // The guide has three pages with one indicator dot each; the first dot is selected and the
        // title is numbered "1.".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());
        assertTrue(title.getText().toString().startsWith("1."));
        // The checks right after setCurrentItem require the indicator selection and the title to
        // follow the page change at once.
        pager.setCurrentItem(1);
        assertTrue(indicator.getChildAt(1).isSelected() && !indicator.getChildAt(0).isSelected());
        assertTrue(title.getText().toString().startsWith("2."));
        pager.setCurrentItem(2);
        assertTrue(indicator.getChildAt(2).isSelected());
        assertTrue(title.getText().toString().startsWith("3."));
    }

    private static AppInfo app(String name, boolean hidden) {
        AppInfo info = new AppInfo();
        info.setName(name);
        info.setHidden(hidden);
        return info;
    }

    @Test
    public void whitelistCheckIconFollowsHiddenAndReportsApp() {
        final AppInfo[] clicked = {null};
        // The first app is hidden and the second is not; a hidden app must show the checked icon.
        AppWhitelistAdapter adapter = new AppWhitelistAdapter(activity,
                new ArrayList<>(Arrays.asList(app("微信", true), app("QQ", false))));
        adapter.setItemListener(new AppWhitelistAdapter.AppItemListener() {
            @Override
            public void onItemChecked(View view, AppInfo app) {
                clicked[0] = app;
            }
        });
        list.setAdapter(adapter);
        layout();
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("QQ", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(R.mipmap.checked, imageRes(first, R.id.iv_check_icon));
        assertEquals(R.mipmap.unchecked, imageRes(second, R.id.iv_check_icon));
        // A click on the check icon must report the AppInfo of its own row to the listener.
        second.findViewById(R.id.iv_check_icon).performClick();
        assertEquals("QQ", clicked[0].getName());
    }

    @Test
    public void baseAdapterHighlightsClickedRowAndRemovesRows() {
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        final int[] clicked = {-1};
        // Rows reuse the whitelist item layout, and bindItem chains the holder's setters.
        list.setAdapter(new BaseRecyclerAdapter<String>(activity, R.layout.item_app_whitelist, items) {
            @Override
            public void bindItem(CommonViewHolder holder, String item) {
                // setSelected colours the clicked row's name red and leaves the rest black.
                // setRemoveOnClick makes a click on the check icon delete that row.
                holder.setText(R.id.tv_name, item).setSelected(R.id.tv_name, Color.RED)
                        .setRemoveOnClick(R.id.iv_check_icon)
                        .setOnItemClickListener(new CommonViewHolder.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                clicked[0] = position;
                            }
                        });
            }
        });
        layout();
        // Clicks row 1, "b", which must report position 1; the relayout then shows the new
        // colours.
        list.getChildAt(1).performClick();
        layout();
        assertEquals(1, clicked[0]);
        assertEquals(Color.RED, ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getCurrentTextColor());
        // Removing through row 0's icon must change the caller's own items list, from a, b, c to
        // b, c.
        list.getChildAt(0).findViewById(R.id.iv_check_icon).performClick();
        layout();
        assertEquals(Arrays.asList("b", "c"), items);
        assertEquals(2, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void headerFooterPositionsAndInsertOffset() {
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        BaseRecyclerAdapter<String> inner = new BaseRecyclerAdapter<String>(activity, R.layout.item_app_whitelist, items) {
            @Override
            public void bindItem(CommonViewHolder holder, String item) {
                holder.setText(R.id.tv_name, item);
            }
        };
        // Wraps the inner adapter, so the wrapper's positions are the inner ones shifted by the
        // number of headers.
        HeaderFooterAdapter outer = new HeaderFooterAdapter(inner);
        TextView header1 = new TextView(activity), header2 = new TextView(activity), footer = new TextView(activity);
        outer.addHeader(header1);
        outer.addHeader(header2);
        outer.addFooter(footer);
        list.setAdapter(outer);
        layout();
        // Two headers, two items and one footer give five children in that order.
        assertEquals(5, list.getChildCount());
        assertSame(header1, list.getChildAt(0));
        assertSame(header2, list.getChildAt(1));
        assertEquals("a", ((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        assertSame(footer, list.getChildAt(4));
        final int[] inserted = {-1};
        final int[] moved = {-1, -1};
        outer.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                moved[0] = fromPosition;
                moved[1] = toPosition;
            }
        });
        items.add(1, "x");
        // Inner position 1 is reported by the wrapper as 1 + 2 headers = 3.
        inner.notifyItemInserted(1);
        assertEquals(3, inserted[0]);
        layout();
        assertEquals("x", ((TextView) list.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
        // The footer moves from child 4 to child 5 after the insert.
        assertSame(footer, list.getChildAt(5));
        // a move is passed on as a move, past the headers
        items.add(2, items.remove(0));
        // Items go from a, x, b to x, b, a. The inner move 0 → 2 must arrive as a move 2 → 4, not
        // as a remove plus an insert, and "a" lands at child 4.
        inner.notifyItemMoved(0, 2);
        assertArrayEquals(new int[]{2, 4}, moved);
        layout();
        assertEquals("a", ((TextView) list.getChildAt(4).findViewById(R.id.tv_name)).getText().toString());
    }
}
