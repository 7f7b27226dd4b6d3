/*
 * Holds a group of MediaInfo items under one path and orders such groups. An instance doubles as
 * its own Comparator: it sorts non-empty sections by their first item's id, highest first, and
 * puts empty sections last.
 */
package com.ss.android.bling.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaSection implements Comparator<MediaSection> {

    public List<MediaInfo> mediaInfos = new ArrayList<>();

    public String path = "";

    public MediaSection(String path) {
        this.path = path;
    }

    public String getName() {
        return new File(path).getName();
    }

    public int getSize() {
        return mediaInfos.size();
    }

    public String getCover() {
        // Reads the first item, so the section must hold at least one MediaInfo.
        return mediaInfos.get(0).path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compare(MediaSection lhs, MediaSection rhs) {
        if (Lists.isEmpty(lhs.mediaInfos)) {
            return Lists.isEmpty(rhs.mediaInfos) ? 0 : 1;
        } else if (Lists.isEmpty(rhs.mediaInfos)) {
            return -1;
        } else {
            int lid = lhs.mediaInfos.get(0).id;
            int rid = rhs.mediaInfos.get(0).id;

            if (lid < rid)
                return 1;
            else if (lid > rid)
                return -1;
            else
                return 0;
        }
    }
}
