/*
 * Writes an ad id and two string lists into a Parcel in a fixed order, and reports no special
 * contents. The values are filled through setters only.
 */
package com.evmenia.vssq.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The third-party banner ad as it is written to Banner/banner.parcel.
 */
public class BannerlibBean implements Parcelable {
    private int ad_id;
    private List<String> icon_path;
    private List<String> icon_dest_link;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A reader of this parcel has to take an int and then two string lists, in exactly this
        // order.
        dest.writeInt(ad_id);
        // writeStringList writes a marker for a null list, so unset lists still keep the layout in
        // step.
        dest.writeStringList(icon_path);
        dest.writeStringList(icon_dest_link);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void setAd_id(int ad_id) {
        this.ad_id = ad_id;
    }

    public void setIcon_path(List<String> icon_path) {
        this.icon_path = icon_path;
    }

    public void setIcon_dest_link(List<String> icon_dest_link) {
        this.icon_dest_link = icon_dest_link;
    }
}
