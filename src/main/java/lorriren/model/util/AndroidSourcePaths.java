/*
 * Joins a relative path and a file name into one string under a fixed prefix and root, and splits
 * such strings back apart. A string without that prefix and root is returned whole as the path,
 * with an empty file name.
 */
package lorriren.model.util;

import android.support.v4.util.Pair;

import solid.util.StringUtils;

public final class AndroidSourcePaths {

    private static final String prefix = "android://";
    private static final String anyWhere = "sdcard";

    /**
     * Results are the prefix and root followed by: "/Music/a.mp3" for ("Music", "a.mp3"),
     * "/Music/" for ("/Music/", null), and "/a.mp3" for ("", "a.mp3"). Two empty inputs give "".
     */
    public static String encode(String path, String filename) {
        final StringBuilder builder = new StringBuilder();
        if (!StringUtils.isEmpty(path)) {
            builder.append(prefix).append(anyWhere);
            if (!path.startsWith("/")) builder.append("/");
            builder.append(path);
            if (!builder.toString().endsWith("/")) builder.append("/");
            if (!StringUtils.isEmpty(filename)) builder.append(filename);
        } else if (!StringUtils.isEmpty(filename)) {
            builder.append(prefix).append(anyWhere).append("/").append(filename);
        }

        return builder.toString();
    }

    /**
     * @return pair.first is path; pair.second is filename
     */
    public static Pair<String, String> decode(String remotePath) {
        if (StringUtils.isEmpty(remotePath)) {
            return Pair.create("", "");
        }

        if (remotePath.startsWith(prefix + anyWhere + "/")) {
            // keeps the leading "/" of the relative path
            final String remotePathCrop = remotePath.substring((prefix + anyWhere).length());
            // A last slash at index 0 means there is no directory part. Examples: "/Music/a.mp3"
            // gives ("Music", "a.mp3"), "/Music/" gives ("Music", ""), and "/a.mp3" gives ("",
            // "a.mp3"). Nested folders stay together in the path.
            final int lastIndex = remotePathCrop.lastIndexOf("/");
            if (lastIndex > 0) {
                if (lastIndex < remotePathCrop.length() - 1)
                    return Pair.create(remotePathCrop.substring(1, lastIndex), remotePathCrop.substring(lastIndex + 1));
                else
                    return Pair.create(remotePathCrop.substring(1, lastIndex), "");
            } else {
                if (remotePathCrop.length() > 1) return Pair.create("", remotePathCrop.substring(1));
                else return Pair.create("", "");
            }
        } else return Pair.create(remotePath, "");
    }
}
