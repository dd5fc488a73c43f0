package app.core;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager adapter over a fixed list of ImageViews. Each page's object is the ImageView itself, which
 * isViewFromObject matches by identity, and destroyItem takes that same view off the pager so it
 * can be added again later.
 */
public class ImageBannerAdapter extends PagerAdapter {

    private List<ImageView> images;

    public ImageBannerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ViewPager viewpager = (ViewPager) container;
        viewpager.addView(images.get(position), 0);
        return images.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager viewpager = (ViewPager) container;
        viewpager.removeView(images.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
