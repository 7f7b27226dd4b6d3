/*
 * Turns a flat list of media items into picker sections: one function groups items by parent
 * folder and orders the folders, and the other two return one section of every item, newest-taken
 * first or highest-id first. Each function sorts the list it is given in place, so the caller's
 * list order changes.
 */
package com.ss.android.bling.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.functions.Func1;

/**
 * <pre>
 * 按照图片的不同信息给他们分组，以显示在图片选择页面
 * </pre>
 */
public class MediaAggregator {

    /**
     * Section path given to the single section that byTakenTime and byId return.
     */
    private static final String ALL_PIC_SEC_NAME = "/this/is/special/bling/path/所有照片";

    /**
     * 根据图片所属文件夹信息进行分组
     */
    public static Func1<List<MediaInfo>, List<MediaSection>> byPathAndTakenTime = mediaInfos -> {
        List<MediaSection> mediaSections = new ArrayList<>();

        if (!Lists.isEmpty(mediaInfos)) {
            //按照图片所属文件夹重新排序
            Collections.sort(mediaInfos, (lhs, rhs) -> {
                return lhs.getParentPath().compareTo(rhs.getParentPath());
            });
            MediaInfo pre = null;
            MediaSection curSection = null;
            for (MediaInfo mi : mediaInfos) {
                if (pre == null) {
                    pre = mi;
                    curSection = new MediaSection(mi.getParentPath());
                    mediaSections.add(curSection);
                } else {
                    //不属于一个文件夹，重新划分一个section
                    if (!TextUtils.equals(curSection.getPath(), mi.getParentPath())) {
                        pre = mi;
                        curSection = new MediaSection(mi.getParentPath());
                        mediaSections.add(curSection);
                    }
                }
                curSection.mediaInfos.add(mi);
            }

            //按照section列表的第一张图片的id降序重新排列section list
            Collections.sort(mediaSections, (lhs, rhs) -> {
                int ret = 0;
                int lId = lhs.mediaInfos.get(0).id;
                int rId = rhs.mediaInfos.get(0).id;
                if (lId < rId) ret = 1;
                else if (lId > rId) ret = -1;
                return ret;
            });
        }

        return mediaSections;
    };

    public static Func1<List<MediaInfo>, MediaSection> byTakenTime = mediaInfos -> {
        MediaSection mediaSection = new MediaSection(ALL_PIC_SEC_NAME);
        if (!Lists.isEmpty(mediaInfos)) {
            Collections.sort(mediaInfos, (lhs, rhs) -> {
                // Returns 1 when the left item was taken earlier, so the newest items come first.
                // Comparing rather than subtracting keeps large long timestamps from overflowing
                // the int result.
                if (lhs.taken < rhs.taken) return 1;
                else if (lhs.taken > rhs.taken) return -1;
                else return 0;
            });
            // Copying into a new array-backed list of the same size keeps the section apart from
            // the caller's list, and Collections.copy needs a destination at least as long as the
            // source. The resulting list has a fixed size, so adding to it or removing from it
            // throws UnsupportedOperationException.
            mediaSection.mediaInfos = Arrays.asList(new MediaInfo[mediaInfos.size()]);
            Collections.copy(mediaSection.mediaInfos, mediaInfos);
        }

        return mediaSection;
    };

    public static Func1<List<MediaInfo>, MediaSection> byId = mediaInfos -> {
        MediaSection mediaSection = new MediaSection(ALL_PIC_SEC_NAME);
        if (!Lists.isEmpty(mediaInfos)) {
            Collections.sort(mediaInfos, (lhs, rhs) -> {
                if (lhs.id < rhs.id) return 1;
                else if (lhs.id > rhs.id) return -1;
                else return 0;
            });
            // Same copy as in byTakenTime, here holding the items highest id first.
            mediaSection.mediaInfos = Arrays.asList(new MediaInfo[mediaInfos.size()]);
            Collections.copy(mediaSection.mediaInfos, mediaInfos);
        }

        return mediaSection;
    };

}
