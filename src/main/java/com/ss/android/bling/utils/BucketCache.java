/*
 * A process-wide singleton caches the list of image folders. fetchData loads on an io thread
 * through MediaLoader whenever the cache is empty or the caller asks for a fresh load, and
 * delivers the list on the main thread. add updates the cached list in place. Index 0 holds an
 * aggregate bucket covering every image, and the remaining entries are single folders.
 */
package com.ss.android.bling.utils;

import android.content.Context;

import com.ss.android.bling.picker.bean.Bucket;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 缓存解决方案
 */

public class BucketCache {

    private static final BucketCache INSTANCE = new BucketCache();

    private List<Bucket> buckets = null;

    private BucketCache(){
    }

    public static BucketCache getInstance(){
        return INSTANCE;
    }

    private List<Bucket> getData(){
        return buckets;
    }

    public void setData(List<Bucket> data){
        // The list is copied, so later changes to the caller's list do not reach the cache. A null
        // argument throws in the ArrayList constructor.
        buckets = new ArrayList<>(data);
    }

    public Observable<List<Bucket>> fetchData(final Context context, final boolean cacheValidate){
        return Observable.create(new Observable.OnSubscribe<List<Bucket>>() {
            @Override
            public void call(Subscriber<? super List<Bucket>> subscriber) {
                // Passing false forces a reload by dropping the cache first.
                if(!cacheValidate){
                    flush();
                }
                List<Bucket> buckets = getData();
                // An empty cached list counts as missing and triggers a reload.
                if(Lists.isEmpty(buckets)){
                    buckets = MediaLoader.getBuckets(context);
                    setData(buckets);
                }
                // After a load, subscribers get the loaded list, not the cached copy. On a cache
                // hit they get the cached list itself, so later add calls change it under them.
                subscriber.onNext(buckets);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 将单个对象插入到缓存文件夹
     */
    @Deprecated
    public void add(MediaInfo mediaInfo) {
        ELog.e("add into bucket");
        if (mediaInfo == null) {
            return;
        }
        List<Bucket> buckets = getData();
        if (Lists.isEmpty(buckets)) {
            return;
        }
        int index = -1;
        // The search starts at 1 to skip the aggregate bucket at index 0.
        for (int i = 1 ; i < buckets.size() ; i++) {
            if (buckets.get(i).getId().equals(mediaInfo.bucketId)) {
                index = i;
                break;
            }
        }
        // 判断是否属于已存在路径，不是则进行新增
        if(index > 0) {
            // 已存在的文件夹进行修改
            Bucket bucket = buckets.get(index);
            bucket.setModifiedTime(mediaInfo.taken);
            bucket.setNewestImgUri(mediaInfo.uri);
            bucket.setImgCounts(bucket.getImgCounts() + 1L);
            ELog.e("增加到这个：" + bucket.getName());
        } else {
            ELog.e("没有这个文件所在的文件夹：" + mediaInfo);
            Bucket bucket = new Bucket(mediaInfo.bucketId, mediaInfo.getParentPath(),
                    1L, mediaInfo.uri, mediaInfo.taken);
            // A new folder goes at index 1, just after the aggregate. With [All(10), A(3)], an
            // image in new folder B gives [All(11), B(1), A(3)]; an image in A gives [All(11),
            // A(4)].
            buckets.add(1, bucket);
        }
        // 新增到bucket0---所有图片文件夹中
        Bucket bucketAll = buckets.get(0);
        bucketAll.setImgCounts(bucketAll.getImgCounts() + 1L);
        bucketAll.setModifiedTime(mediaInfo.taken);
        bucketAll.setNewestImgUri(mediaInfo.uri);
    }

    /**
     * Drops the cached list without clearing it, as a list delivered earlier may still be shown.
     */
    public void flush(){
        buckets = null;
    }
}
