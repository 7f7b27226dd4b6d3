/*
 * Holds one media item's id, Uri, file path, orientation, taken time, location, bucket and size,
 * and makes it Parcelable so it can travel in Android Parcels. writeToParcel and the Parcel
 * constructor handle the same eleven fields in one fixed order, and the two must stay matched.
 * Fields a constructor does not set keep their declared defaults, such as bucketId
 * Bucket.ALL_IMG_ID.
 */
package com.ss.android.bling.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ss.android.bling.picker.bean.Bucket;

import java.io.File;

public class MediaInfo implements Parcelable {

    public int id;//图片的id
    public Uri uri;//图片的Uri
    public String path;//图片的路径

    public int orientation = 0;
    public long taken = 0;
    public double latitude = 0;
    public double longitude = 0;
    public String bucketId = Bucket.ALL_IMG_ID;
    public String bucketName = "所有图片";
    public int width = 0;
    public int height = 0;

    /**
     * width and height are not parameters, so they stay 0 unless they are set afterwards or read
     * from a Parcel.
     */
    protected MediaInfo(int id, Uri uri, String path, int orientation, long taken,
            double latitude, double longitude,
            String bucketId, String bucketName) {
        this.id = id;
        this.uri = uri;
        this.path = path;
        this.orientation = orientation;
        this.taken = taken;
        this.latitude = latitude;
        this.longitude = longitude;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch would shift
     * every later value. Uri's class loader is passed so the nested Parcelable can be
     * unmarshalled.
     */
    protected MediaInfo(Parcel in) {
        id = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        orientation = in.readInt();
        taken = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        bucketId = in.readString();
        bucketName = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Only path is set; every other field keeps its declared default.
     */
    protected MediaInfo(String path) {
        this.path = path;
    }

    public MediaInfo() {
        this("");
    }

    public String getPath() {
        // Never returns null: a null or empty path becomes "".
        return TextUtils.isEmpty(path) ? "" : path;
    }

    public String getParentPath() {
        // Example: /sdcard/DCIM/a.jpg gives /sdcard/DCIM. A null or empty path gives "", and a
        // bare name with no separator gives null from File.getParent.
        return TextUtils.isEmpty(path) ? "" : new File(path).getParent();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // Flags 0 are passed on to the Uri's own writeToParcel.
        dest.writeParcelable(uri, 0);
        dest.writeString(path);
        dest.writeInt(orientation);
        dest.writeLong(taken);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Parcelable requires this public static CREATOR, which rebuilds items through the Parcel
     * constructor.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    @Override public String toString() {
        return "MediaInfo{"
                + "id="
                + id
                + ", uri="
                + uri
                + ", path='"
                + path
                + '\''
                + ", orientation="
                + orientation
                + ", taken="
                + taken
                + ", latitude="
                + latitude
                + ", longitude="
                + longitude
                + ", bucketId='"
                + bucketId
                + '\''
                + ", bucketName='"
                + bucketName
                + '\''
                + ", width="
                + width
                + ", height="
                + height
                + '}';
    }
}
