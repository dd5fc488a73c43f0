/*
 * Splits the launcher entries into pages of eight and shows each page as a four-column grid in a
 * ViewPager. setApps recomputes the page count and the per-page lists. instantiateItem builds a
 * RecyclerView with a LauncherAppAdapter over one page's list and records it in pageAdapters by
 * position, and destroyItem removes it again. refreshAdapter rebinds every page that is still
 * attached.
 */
package app.core;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmenia.vssq.R;
import com.evmenia.vssq.bean.LauncherApp;

import java.util.ArrayList;

public class LauncherPagerAdapter extends PagerAdapter {
    private static final String TAG = "VPAdapter";
    /**
     * This is the number of entries per page; with four columns, a page holds up to two rows.
     */
    private final int pageSize = 8;
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<LauncherApp> apps;
    private LauncherAppAdapter adapter;
    private AppClickListener clickListener;
    private int pageCount;
    private ArrayList<LauncherApp>[] pageLists;
    private SparseArray<LauncherAppAdapter> pageAdapters = new SparseArray<>();

    public LauncherPagerAdapter(Context context, ArrayList<LauncherApp> apps) {
        this.context = context;
        this.apps = apps;
        inflater = LayoutInflater.from(context);
        setApps(apps);
    }

    public void setApps(ArrayList<LauncherApp> apps) {
        if (apps == null) {
            this.apps = new ArrayList<>();
        } else {
            this.apps = apps;
        }
        // The page count is the ceiling of length / 8. For 17 entries, 17 % 8 = 1 > 0, so there
        // are 17 / 8 + 1 = 3 pages. For 16 entries there are exactly 2, and for 0 entries there
        // are no pages.
        int length = this.apps.size();
        //更新页数
        if (length % pageSize > 0) {
            pageCount = length / pageSize + 1;
        } else {
            pageCount = length / pageSize;
        }
        //分页存储
        pageLists = new ArrayList[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pageLists[i] = new ArrayList<>();
        }
        //先填满每页的前8条
        for (int i = 0; i < length; i++) {
            pageLists[i / pageSize].add(apps.get(i));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every shown page is built again after notifyDataSetChanged, so setApps reaches the pages
     * already shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // pageAdapters is keyed by page position, so refreshAdapter reaches only pages that are
        // still attached.
        pageAdapters.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page view is inflated without a parent and added to the container below. Returning
        // that same view makes it the key that isViewFromObject compares.
        View inflate = this.inflater.inflate(R.layout.item_vp, null);
        final RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.rv_recommend);
        // Visibility is set on a posted runnable, so it changes on a later turn of the UI thread's
        // queue, after instantiateItem has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        //禁用动画效果
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The page list is shared with the adapter, not copied. This field always holds the
        // adapter of the most recently instantiated page only; pageAdapters holds every built page.
        adapter = new LauncherAppAdapter(context, pageLists[position]);
        pageAdapters.put(position, adapter);
        adapter.setHasStableIds(true);
        // The click listener must be set before pages are built, because pages created earlier
        // keep whatever listener they were given then.
        if (clickListener != null)
            adapter.setClickListener(clickListener);
        recyclerView.setAdapter(adapter);
        container.addView(inflate);
        return inflate;
    }

    public AppClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(AppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 用于刷新广告
     */
    public void refreshAdapter() {
        // Rebinds each live page, so its ad cells run their bind logic and load an ad again.
        for (int i = 0; i < pageAdapters.size(); i++) {
            pageAdapters.valueAt(i).notifyDataSetChanged();
        }
    }
}
