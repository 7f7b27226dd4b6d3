/*
 * Converts byte counts into short display strings with binary units, 1 KB being 1024 bytes,
 * picking the unit by thresholds and either truncating or printing one decimal.
 */
package lorriren.presentation.util;

import java.util.Locale;

public final class SizeFormatter {
    /**
     * String.format with this pattern uses the default locale, so the decimal separator can be a
     * comma.
     */
    private static String sizeFormat = "%.1f";

    private SizeFormatter() {
    }

    /** 返回使用空间情况，原始数据单位为Ｂ，本函数已根据实际情况转换成合适的单位
     * @param size Usage Byte
     * @return formatted string
     */
    public static String getUsage(long size) {
        String photoSizeInfo;
        if (size < 1024 * 1024 * 1024L) {
            // Below 1 GiB shows whole megabytes, truncated and never under 1: 300 KB gives 1MB,
            // 1.5 MiB gives 1MB.
            photoSizeInfo = (Math.max(1, size / (1024 * 1024))) + "MB";
        } else {
            photoSizeInfo = String.format(Locale.getDefault(), "%.1f", size / (1024 * 1024 * 1024f)) + "GB";
        }

        return photoSizeInfo;
    }

    /** 返回总空间，原始数据单位为Ｂ，本函数将其统一转换为GB
     * @param size Byte
     * @return String
     */
    public static String getQuota(long size) {
        // Truncates to whole gigabytes: 1.9 GiB gives 1GB, anything under 1 GiB gives 0GB.
        return (size / (1024 * 1024 * 1024L)) + "GB";
    }


    public static String getAward(long size) {
        return (size / (1024 * 1024 * 1024L)) + "GB";
    }

    public static String getMediaSize(long mediaSize) {
        // Thresholds are strict, so exactly 1024 bytes prints as 1024.0B while 1536 bytes prints
        // as 1.5KB.
        return mediaSize > 1024 * 1024 * 1024 ?
                String.format(sizeFormat,
                        mediaSize / (1024 * 1024 * 1024.0d)) + "GB" :
                mediaSize > 1024 * 1024 ? String.format(sizeFormat,
                        mediaSize / (1024 * 1024.0d)) + "MB" :
                        mediaSize > 1024 ? String.format(sizeFormat,
                                mediaSize / 1024.0d) + "KB" : String.format(
                                sizeFormat, mediaSize * 1.0d)
                                + "B";
    }
}
