/*
 * Holds one notice and flattens it to a Parcel and back: writeToParcel writes flag_id and then the
 * four strings, and the Parcel constructor reads them in that same order.
 */
package com.evmenia.vssq.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notice of the backend. It is stored on the card as its parcel bytes and read back with
 * NoticeInfo(Parcel), so the write and read order below must stay the same.
 */
public class NoticeInfo implements Parcelable {
    private int flag_id;
    private String title;
    private String content;
    private String start_time;
    private String end_time;

    public NoticeInfo(Parcel in) {
        // Each read takes the next value at the parcel's current position, so this sequence alone
        // decides which value lands in which field.
        flag_id = in.readInt();
        title = in.readString();
        content = in.readString();
        start_time = in.readString();
        end_time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int comes first and then title, content, start_time and end_time, mirroring the
        // constructor above.
        dest.writeInt(flag_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(start_time);
        dest.writeString(end_time);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the contents hold no file descriptors.
        return 0;
    }

    public int getFlag_id() {
        return flag_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
