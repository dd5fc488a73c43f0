/*
 * Two callbacks a banner fires, each carrying the position of one picture.
 */
package app.core;

/**
 * Told by a banner which picture it shows and which one was clicked, by index.
 */
public interface BannerListener {
    void onBannerClick(int index);

    void onBannerShow(int index);
}
