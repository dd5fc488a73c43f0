/*
 * Stand-in for the image loader hook of the maker's banner library (com.godinsec.bannerlib), which
 * is not served: BannerView hands each picture's path or address and its image view to it.
 */
package com.godinsec.bannerlib.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, Object path, ImageView imageView);
}
