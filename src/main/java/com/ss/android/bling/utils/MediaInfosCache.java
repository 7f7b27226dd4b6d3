/*
 * Keeps a list of media items per folder name in one process-wide LRU cache, and loads a list
 * through MediaLoader when it is missing. The fetch methods return Observables whose work runs on
 * the io scheduler at subscription and whose results arrive on the main thread. The paged fetch
 * emits each page as it is read and caches the joined list only after the last page. Cached lists
 * are handed out as they are, so in-place changes such as addMediaInfo's are seen by every holder.
 */
package com.ss.android.bling.utils;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.ss.android.bling.picker.bean.Bucket;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 缓存图片列表信息
 */
public class MediaInfosCache {

    private static final MediaInfosCache INSTANCE = new MediaInfosCache();
    private LruCache<String, List<MediaInfo>> folderChache;

    public static MediaInfosCache getInstance() {
        return INSTANCE;
    }

    private MediaInfosCache() {
        // LruCache's default sizeOf counts 1 per entry, so this limit counts folder entries, not
        // bytes. For example, 256 MB of max memory allows 33554432 entries.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        folderChache = new LruCache<String, List<MediaInfo>>(cacheSize);
    }

    /**
     * Empty lists are not cached, so a folder with no items is read from the provider again on the
     * next fetch.
     */
    public void addMediaInfos(String folderName, List<MediaInfo> list) {
        if (!Lists.isEmpty(list)) {
            folderChache.remove(folderName);
            folderChache.put(folderName, list);
        }
    }

    /**
     * Prepends the item in place to the cached list of its bucket and to the all-images list. A
     * list that is not cached is left alone and will be loaded fresh later.
     */
    @Deprecated
    public void addMediaInfo(MediaInfo mediaInfo) {
        List<MediaInfo> list = getMediaInfos(mediaInfo.bucketId);
        if (list != null) {
            list.add(0, mediaInfo);
        }

        list = getMediaInfos(Bucket.ALL_IMG_ID);
        if (list != null) {
            list.add(0, mediaInfo);
        }
    }

    public Observable<List<MediaInfo>> fetchMediaInfos(final Context context,
            final String folderName, final int patchSize,
            final boolean isFirstPage) {
        // Nothing runs until subscription, and each subscriber repeats the cache check and the
        // load.
        return Observable.create((Observable.OnSubscribe<List<MediaInfo>>) subscriber -> {

            if (!isFirstPage) {
                //缓存不再有效，清除掉所有旧的图片缓存
                flush();
            }

            // Because the flush above runs first, this lookup finds a list only when isFirstPage
            // is true.
            List<MediaInfo> list = getMediaInfos(folderName);

            if (Lists.isEmpty(list)) {

                // Pages through the provider with patchSize rows at a time. For example, patchSize
                // 50 reads offsets 0, 50, 100, and so on until a page has no rows.
                int offset = 0;
                List<MediaInfo> fromContentProviderList = new ArrayList<>();
                while (true) {
                    List<MediaInfo> patchList;
                    try {
                        patchList =
                                MediaLoader.getMediaInfos(context, folderName, patchSize,
                                        offset);
                    } catch (Exception e) {
                        // A failed page ends the stream with the error and nothing is cached, even
                        // though earlier pages were already emitted.
                        subscriber.onError(e);
                        return;
                    }

                    // Only a page past the last row ends the load; a page whose files are all gone
                    // comes back empty and the next one is read.
                    if (patchList == null) break;

                    // Each page is emitted as soon as it is read, so the subscriber gets items
                    // before the load ends. A cache hit below instead emits the whole list in one
                    // onNext.
                    subscriber.onNext(patchList);
                    fromContentProviderList.addAll(patchList);
                    offset += patchSize;
                }

                //cache
                addMediaInfos(folderName, fromContentProviderList);
                ELog.e("we load from contentprovider");
                subscriber.onCompleted();

                return;
            }

            //from cache
            subscriber.onNext(list);
            ELog.e("we load from cache");
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One-shot form: loads the whole folder in a single MediaLoader call and emits it as one list.
     */
    @Deprecated
    public Observable<List<MediaInfo>> fetchMediaInfos(final Context context,
            final String folderName) {
        return Observable.create((Observable.OnSubscribe<List<MediaInfo>>) subscriber -> {
            List<MediaInfo> list = getMediaInfos(folderName);
            if (Lists.isEmpty(list)) {
                //from ContentProvider.
                try {
                    list = MediaLoader.getMediaInfos(context, folderName);
                    // An empty result is still emitted below but is not cached.
                    addMediaInfos(folderName, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }
            }

            subscriber.onNext(list);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when the folder is not cached; a hit also marks the entry as most recently
     * used.
     */
    private List<MediaInfo> getMediaInfos(String name) {
        return folderChache.get(name);
    }

    public void remove(String folderName) {
        folderChache.remove(folderName);
    }

    public void flush() {
        // Empties every folder entry at once, not just one.
        if (folderChache != null) folderChache.evictAll();
    }
}
