/*
 * Stand-in for the ad record of the maker's private-space helper library
 * (com.godinsec.virtual.helper.proto.AdInfo), which is not served. It carries one ad as the app
 * reads it: the screen that shows it, its id and show time, and for banners the pictures, ids and
 * links. AdManager fills it from the stored ad data.
 */
package com.godinsec.virtual.helper.proto;

public class AdInfo {
    private int adId;
    private String activityName;
    private int showTime;
    private int showType;
    private int interval;
    private String[] imageUrls;
    private int[] adIds;
    private String[] linkUrls;
    private String[] iconPaths;
    private String[] iconDestLinks;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Show time in milliseconds; 0 or less means the screen's default.
     */
    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    /**
     * 0 is a picture banner.
     */
    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Banner interval in seconds; 0 keeps the banner's default.
     */
    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public int[] getAdIds() {
        return adIds;
    }

    public void setAdIds(int[] adIds) {
        this.adIds = adIds;
    }

    public String[] getLinkUrls() {
        return linkUrls;
    }

    public void setLinkUrls(String[] linkUrls) {
        this.linkUrls = linkUrls;
    }

    public String[] getIconPaths() {
        return iconPaths;
    }

    public void setIconPaths(String[] iconPaths) {
        this.iconPaths = iconPaths;
    }

    public String[] getIconDestLinks() {
        return iconDestLinks;
    }

    public void setIconDestLinks(String[] iconDestLinks) {
        this.iconDestLinks = iconDestLinks;
    }
}
