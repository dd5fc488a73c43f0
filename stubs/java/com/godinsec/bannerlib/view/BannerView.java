/*
 * Stand-in for the picture carousel of the maker's banner library
 * (com.godinsec.bannerlib.view.BannerView), which is not served. start shows the pictures one at a
 * time through the image loader, reports each shown index (onBannerShow) and each clicked index
 * (onBannerClick) to the listener, and with auto play moves to the next picture after the delay.
 */
package com.godinsec.bannerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.BannerListener;

import com.godinsec.bannerlib.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
    private int manufacturer;
    private boolean autoPlay;
    private int delayTime = 2000;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private BannerListener bannerListener;
    private int current;

    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                show((current + 1) % getChildCount());
                postDelayed(this, delayTime);
            }
        }
    };

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The maker the pictures are laid out for; 0 is any.
     */
    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    public BannerView setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerView setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /**
     * Takes the width and height; the parent keeps its own kind of layout params.
     */
    public BannerView setBannerLayoutParams(LinearLayout.LayoutParams params) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(params);
        } else {
            lp.width = params.width;
            lp.height = params.height;
            setLayoutParams(lp);
        }
        return this;
    }

    public BannerView setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public BannerView setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public BannerView setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
        return this;
    }

    public BannerView start() {
        removeCallbacks(playTask);
        removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        bannerListener.onBannerClick(index);
                    }
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(i), imageView);
            }
        }
        if (getChildCount() > 0) {
            show(0);
            if (autoPlay) {
                postDelayed(playTask, delayTime);
            }
        }
        return this;
    }

    public void release() {
        removeCallbacks(playTask);
        bannerListener = null;
    }

    private void show(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        if (bannerListener != null) {
            bannerListener.onBannerShow(index);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
