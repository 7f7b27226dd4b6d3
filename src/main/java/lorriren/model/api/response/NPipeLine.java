/*
 * Models one pipeline entry with optional beautify, prettify, sticker and filter parts. Static
 * helpers summarise a list of entries: which part kinds appear, whether any sticker list is
 * non-empty, and the distinct sticker ids.
 */
package lorriren.model.api.response;

import android.text.TextUtils;

import lorriren.model.data.Beautify;
import lorriren.model.data.Filter;
import lorriren.model.data.Prettify;
import lorriren.model.data.Sticker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import solid.util.Lists;

public class NPipeLine {
    public Beautify beautify;
    public Prettify prettify;
    public List<Sticker> sticker;
    public Filter filter;

    public static String pipelinesToString(List<NPipeLine> pipelines) {
        // The HashSet drops repeats across pipelines but has no fixed order, so one beautify and
        // one sticker entry may give "beautify,sticker" or "sticker,beautify".
        Set<String> pipelineNames = new HashSet<>();
        // A null list throws here, unlike in the two helpers below, which check it first with
        // Lists.isEmpty. Filter is never checked, and a non-null but empty sticker list still adds
        // "sticker".
        for (NPipeLine pipeline : pipelines) {
            if (pipeline.beautify != null) {
                pipelineNames.add("beautify");
            }
            if (pipeline.prettify != null) {
                pipelineNames.add("prettify");
            }
            if (pipeline.sticker != null) {
                pipelineNames.add("sticker");
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String p : pipelineNames) {
            builder.append(p);
            builder.append(",");
        }
        // This guards the case where no part was found, so the deletion runs only when a trailing
        // comma exists.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }
        return builder.toString();
    }

    public static boolean containsSticker(List<NPipeLine> pipelines) {
        boolean contains = false;
        if (!Lists.isEmpty(pipelines)) {
            for (NPipeLine pipeLine : pipelines) {
                if (!Lists.isEmpty(pipeLine.sticker)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    // sorted, comma-separated ids of all stickers in the pipelines, without duplicates
    public static String getDistinctStickerIds(List<NPipeLine> pipelines) {
        // The TreeSet sorts the ids numerically and collapses repeats: ids 7, 3, 7 give "3,7".
        TreeSet<Long> stickerIds = new TreeSet<>();
        if (!Lists.isEmpty(pipelines)) {
            for (NPipeLine pipeLine : pipelines) {
                if (!Lists.isEmpty(pipeLine.sticker)) {
                    for (Sticker sticker : pipeLine.sticker) {
                        stickerIds.add(sticker.id);
                    }
                }
            }
        }
        return TextUtils.join(",", stickerIds);
    }
}
