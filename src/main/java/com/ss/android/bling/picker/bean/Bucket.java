/*
 * A mutable value holder for one image folder: its id, display name, image count, newest image Uri
 * and last modification time. The no-arg constructor builds the aggregate entry keyed by
 * ALL_IMG_ID. The schema actions pass ALL_IMG_ID and ALL_IMG_FOLDER to the picker to open that
 * all-images view.
 */
package com.ss.android.bling.picker.bean;

import android.net.Uri;

public class Bucket {

    /**
     * Folder name passed to the picker with ALL_IMG_ID; the no-arg constructor sets a different
     * name string rather than this constant.
     */
    public static final String ALL_IMG_FOLDER = "所有照片";
    /**
     * Id used by the no-arg constructor and by picker launches for the all-images entry.
     */
    public static final String ALL_IMG_ID = "all_piv_id";

    //文件夹ID
    private String id;

    // 文件夹名称
    private String name;

    // 文件夹图片数量
    private long imgCounts;

    // 文件夹最新新图片
    private Uri newestImgUri;

    // 文件夹修改(替换、删除、添加)时间
    private long modifiedTime;

    /**
     * The count and time start at zero and the Uri at null until the setters fill them.
     */
    public Bucket(){
        id = ALL_IMG_ID;
        name = "所有文件夹";
        imgCounts = 0L;
        newestImgUri = null;
        modifiedTime = 0L;
    }

    public Bucket(String id, String name, long imgCounts, Uri newestImgUri, long modifiedTime) {
        this.id = id;
        this.name = name;
        this.imgCounts = imgCounts;
        this.newestImgUri = newestImgUri;
        this.modifiedTime = modifiedTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getImgCounts() {
        return imgCounts;
    }

    public void setImgCounts(long imgCounts) {
        this.imgCounts = imgCounts;
    }

    public Uri getNewestImgUri() {
        return newestImgUri;
    }

    public void setNewestImgUri(Uri newestImgUri) {
        this.newestImgUri = newestImgUri;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    @Override
    public String toString() {
        // The labels say bucketId and bucketName, not the field names id and name.
        return  "Bucket{" +
                "bucketId=" + id +
                ", bucketName='" + name + '\'' +
                ", imgCounts=" + imgCounts +
                ", newestImgUri=" + newestImgUri +
                ", modifiedTIme=" + modifiedTime +
                '}';
    }
}
