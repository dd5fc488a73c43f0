/*
 * Converts a Parcelable to raw parcel bytes and back. toBytes recycles its own parcel, while the
 * parcel returned by toParcel belongs to the caller to recycle.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable 与字节数组互转，用于把对象存成文件
 */
public class ParcelUtils {

    public static byte[] toBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * 返回的 Parcel 已回到开头，可直接交给对象的 Parcel 构造方法读取
     */
    public static Parcel toParcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data.
        parcel.setDataPosition(0);
        return parcel;
    }
}
