/*
 * Static helpers for files on Android. They check whether files exist and delete them, create
 * directories, query free storage, format sizes, read whole streams and files, copy and move
 * files, and sniff a file's content type from its first 12 bytes. guessFileExtension calls
 * guessMimeOfFile, which reads the header and passes it to guessMime. guessMime then tries the
 * signature checks in a fixed order. moveFile first tries a rename and falls back to safeCopy,
 * which calls copy. The only static state is a name-length limit read once when the class loads,
 * and the private constructor keeps the class from being instantiated.
 */
package solid.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FileUtils {
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_JPG = "image/jpeg";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_WEBP = "image/webp";
    public static final String MIME_AVC = "video/avc";

    public static final String EXT_GIF = ".gif";
    public static final String EXT_JPG = ".jpg";
    public static final String EXT_PNG = ".png";
    public static final String EXT_WEBP = ".webp";
    public static final String EXT_MP4 = ".mp4";

    public static final String MIME_UNKNOWN = "";

    /**
     * Byte prefixes that checkSignature compares against the start of a header.
     */
    private static final byte[] GIF87A = {'G', 'I', 'F', '8', '7', 'a'};
    private static final byte[] GIF89A = {'G', 'I', 'F', '8', '9', 'a'};
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff};
    private static final byte[] PNG = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
    // WEBP = RIFF + file size + WEBP
    private static final byte[] WEBP = {'R', 'I', 'F', 'F', 'W', 'E', 'B', 'P'};
    // H264 = file size + ftyp
    private static final byte[] H264= {0x00, 0x00, 0x00, 0x00, 'f', 't', 'y', 'p'};

    private static final String TAG = "FileUtils";

    // maximum file name length on external storage
    private static long nameMax;

    static {
        // Default kept on platforms below API 21, where android.system.Os does not exist, or when
        // statvfs fails.
        nameMax = 255;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String path = Environment.getExternalStorageDirectory().toString();
            try {
                // f_namemax is the filesystem's maximum file name length for the external storage
                // root.
                nameMax = Os.statvfs(path).f_namemax;
            } catch (Exception e) {
                // A failure here leaves the 255 default in place.
                e.printStackTrace();
            }
        }
    }

    private FileUtils() {
    }

    public static String fixFileName(String s) {
        return s;
    }

    public static boolean exists(@Nullable String path) {
        // A null or empty path returns false without touching the filesystem.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(@Nullable File file) {
        return file != null && file.exists();
    }

    public static boolean existsNonEmpty(@Nullable String path) {
        // A null, empty, missing or zero-length path all yield false.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.length() != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean delete(@Nullable String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // && binds tighter than ||, so this reads !exists || (delete && !exists). Success
            // means the file is gone afterwards, and an already-missing file counts as deleted.
            return !file.exists() || file.delete() && !file.exists();
        }
        return true;
    }

    public static boolean delete(@Nullable File file) {
        // A null file or one that is already gone returns true, so true means absent afterwards
        // rather than deleted by this call.
        return file == null || !file.exists() || file.delete() && !file.exists();
    }

    public static void deleteRecursive(@NonNull File dir) {
        // Depth-first: children go before their parent, because File.delete() removes a directory
        // only when it is empty.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles returns null when the directory cannot be read; the loop is then skipped
            // and the delete below is still attempted.
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }

        dir.delete();
    }

    public static boolean makeSurePath(String path) {
        // A null path throws from the File constructor.
        return makeSurePath(new File(path));
    }

    public static boolean makeSurePath(File file) {
        // Returns true if the path already exists, even as a plain file, or if mkdirs created it
        // along with any missing parents.
        return file.exists() || file.mkdirs();
    }

    public static long getAvailableStorage() {
        // Free bytes available to the app on primary external storage, computed as available
        // blocks times block size.
        String dir = Environment.getExternalStorageDirectory().toString();
        L.d(TAG, "getAvailableStorage. storageDirectory : " + dir);

        long availableSize;
        try {
            StatFs stat = new StatFs(dir);
            // The long-returning StatFs getters exist from API 18. The cast on the older int
            // getters widens the first operand, so the product is computed in long and cannot
            // overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                availableSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
            L.d(TAG, "getAvailableStorage. availableSize : " + availableSize);
        } catch (RuntimeException e) {
            // Any runtime exception from StatFs, such as an invalid path, collapses to 0.
            L.e(TAG, "getAvailableStorage - exception. return 0");
            availableSize = 0;
        }

        return availableSize;
    }

    public static String getFileSizeString(long size) {
        // Picks the largest unit the size strictly exceeds, in steps of 1024, with two decimals
        // for GB and none for MB and KB. For example, 1536 exceeds 1024 but not 1048576, and
        // 1536/1024 = 1.5 formatted with %.0f gives "2 KB". Exactly 1024 is not greater than 1024,
        // so it prints "1024 B". Zero prints "0 MB", and the decimal separator follows the default
        // locale.
        if (0 == size) {
            return "0 MB";
        } else if (size > 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2f GB", size / 1024f / 1024f / 1024f);
        } else if (size > 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.0f MB", size / 1024f / 1024f);
        } else if (size > 1024) {
            return String.format(Locale.getDefault(), "%.0f KB", size / 1024f);
        }

        return String.format(Locale.getDefault(), "%d B", size);
    }

    public static boolean isSdCardWriteable() {
        // True only for MEDIA_MOUNTED; a read-only mount reports a different state and yields
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @NonNull
    public static String read(InputStream is) {
        // Reads the whole stream as text in the platform default charset and passes the reader to
        // IOUtils.close in finally. On IOException, whatever was read up to that point is
        // returned.
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        char[] buffer = new char[8192];
        int len;
        try {
            // A Reader asked for a nonzero count returns at least one char or -1, so > 0 ends the
            // loop at end of stream.
            while ((len = br.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, len);
            }
        } catch (IOException e) {
            L.w(TAG, "read stream error");
        } finally {
            IOUtils.close(br);
        }

        return sb.toString();
    }

    public static byte[] readBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            // The array is sized from file.length() before reading, so the file must fit in one
            // int-indexed array.
            long length = file.length();
            if (length > Integer.MAX_VALUE) {
                // File is too large
                throw new IOException("Could not completely read file " + file.getName() +
                        " as it is too long (" + length + " bytes, max supported " + Integer.MAX_VALUE + ")");
            }
            byte[] data = new byte[(int) length];
            int offset = 0;
            int numRead = 0;
            // One read call may return fewer bytes than requested, so this loops until the array
            // is full or read returns -1. Bytes added after length() was taken are not read.
            while (offset < data.length
                    && (numRead = is.read(data, offset, data.length - offset)) >= 0) {
                offset += numRead;
            }

            // The file shrank while being read.
            if (offset < data.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }

            return data;
        } finally {
            // Closing in finally covers both throw paths above as well as the normal return.
            is.close();
        }
    }

    @NonNull
    public static String guessMimeOfFile(String path) {
        // Only the exception path reaches the log line below. An unmatched header returns
        // MIME_UNKNOWN straight from guessMime without logging.
        InputStream is = null;
        try {
            try {
                is = new BufferedInputStream(new FileInputStream(new File(path)));
                // 12 is the exact length that checkWebpSignature and checkH264Signature require.
                byte[] data = new byte[12]; // read first 12 bytes to check file type
                // A file shorter than 12 bytes leaves the remaining positions of data at 0.
                is.read(data);
                return guessMime(data);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } finally {
            IOUtils.close(is);
        }

        L.e(TAG, "unknown mime: " + path);
        return MIME_UNKNOWN;
    }

    @NonNull
    public static String guessMime(@NonNull byte[] data) {
        // The first match wins, in this order: GIF 89a, GIF 87a, JPEG, PNG, WebP, then the ftyp
        // check. WebP and ftyp match only when data is exactly 12 bytes long; the other checks
        // need only the signature's length.
        if (checkSignature(data, GIF89A) || checkSignature(data, GIF87A))
            return MIME_GIF;

        if (checkSignature(data, JPEG))
            return MIME_JPG;

        if (checkSignature(data, PNG))
            return MIME_PNG;

        if (checkWebpSignature(data))
            return MIME_WEBP;

        if (checkH264Signature(data))
            return MIME_AVC;

        return MIME_UNKNOWN;
    }

    public static String guessFileExtension(String path) {
        // MIME_AVC and MIME_UNKNOWN both reach the final return and map to EXT_JPG, so this method
        // does not return EXT_MP4.
        final String mime = guessMimeOfFile(path);
        if (MIME_GIF.equals(mime))
            return EXT_GIF;

        if (MIME_PNG.equals(mime))
            return EXT_PNG;

        if (MIME_WEBP.equals(mime))
            return EXT_WEBP;

        if (MIME_JPG.equals(mime))
            return EXT_JPG;

        return EXT_JPG;
    }

    /**
     * copy file from src to dest, return true if no exception thrown
     *
     * @param src source file
     * @param dst destination file
     */
    public static boolean safeCopy(File src, File dst) {
        // A destination that exists with the same length as the source counts as already copied
        // and returns true without comparing contents. Otherwise the file is created if missing
        // and overwritten by copy.
        if (!dst.exists() || dst.length() != src.length()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                dst.createNewFile();
            } catch (Throwable ex) {
                ex.printStackTrace();
                // Failure to create the destination returns false before any copy is tried.
                return false;
            }
            try {
                FileUtils.copy(src, dst);
                return true;
            } catch (Exception e) {
                // A copy failure is printed and falls through to the final return false.
                e.printStackTrace();
            }
        } else {
            return true;
        }

        return false;
    }

    public static boolean safeCopy(InputStream is, OutputStream os) {
        // Returns false instead of throwing. In both cases copy has already handed both streams to
        // IOUtils.close.
        try {
            copy(is, os);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * copy file from src to dest,
     * exception thrown in case of access deny or target to copy non exists
     *
     * @param src source file
     * @param dst destination file
     * @throws IOException if src not exists or no permission
     */
    public static void copy(File src, File dst) throws IOException {
        // Streams opened here are closed by the stream overload, and FileOutputStream truncates
        // dst before writing.
        copy(new FileInputStream(src), new FileOutputStream(dst));
    }

    /**
     * copy file from InputStream to OutputStream
     *
     * @param in  input
     * @param out output
     * @throws IOException if error
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 32 KiB chunks until read returns -1, then flushes. Both streams go to
        // IOUtils.close in finally, so the caller's streams are consumed on success and on error.
        final byte[] buff = new byte[32768];
        try {
            int read;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            out.flush();
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
    }

    public static boolean saveFile(String content, File outputFile) {
        try {
            // FileWriter creates or truncates the file and encodes with the platform default
            // charset.
            BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));
            bw.write(content);
            IOUtils.close(bw);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static boolean saveFile(byte[] content, File file) {
        FileOutputStream out = null;
        // Overwrites the file with content. An IOException is printed and returns false, and out
        // is passed to IOUtils.close on both paths.
        try {
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            out.write(content);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(out);
        }

        return false;
    }

    public static boolean moveFile(@NonNull File from, @NonNull File to) {
        // Tries cheapest first: equal files are a no-op, then renameTo, which can fail for example
        // across mount points, then a copy followed by deleting the source. If the target already
        // has the source's length, safeCopy skips copying, and the source is still deleted.
        if (from.equals(to)) {
            return true;
        } else if (from.renameTo(to)) {
            return true;
        } else if (safeCopy(from, to)) {
            // A failed source delete only gets logged; the copy counts as the move.
            if (!from.delete()) {
                Log.e(TAG, "Unable to delete: " + from.getAbsolutePath());
            }
            return true;
        }

        return false;
    }

    private static boolean checkSignature(byte[] data, byte[] signature) {
        // Prefix match: data may be longer than the signature, and only the first signature.length
        // bytes are compared.
        if (data == null
                || signature == null
                || data.length < signature.length) {
            return false;
        }

        for (int i = 0; i < signature.length; i++) {
            if (data[i] != signature[i]) return false;
        }

        return true;
    }

    private static boolean checkWebpSignature(byte[] data) {
        boolean result = false;
        // Needs exactly 12 bytes. The first 4 must equal WEBP's first 4 and the last 4 must equal
        // WEBP's last 4; bytes 4 to 7, the size field, are not checked.
        if (data != null && data.length == 12) {
            int i;
            for (i = 0; i < 4; i++) {
                if (data[i] != WEBP[i]) {
                    return false;
                }
            }

            for (i = 0; i < 4; i++) {
                // Walks both arrays backwards: i = 0 compares data[11] with WEBP[7], and i = 3
                // compares data[8] with WEBP[4].
                if (data[data.length - i - 1] != WEBP[WEBP.length - i - 1]) {
                    return false;
                }
            }

            result = true;
        }

        return result;
    }

    private static boolean checkH264Signature(byte[] data) {
        boolean result = false;
        if (data != null && data.length == 12) {
            // Only indexes 4 to 7 are compared, so the zero bytes at the start of H264 are not
            // checked and any size value passes.
            for (int i = 4; i < 8; i++) {
                if (data[i] != H264[i]) {
                    return false;
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * 获取后缀名
     */
    public static String getSuffixName(File file){
        String suffix = "";
        String name = file.getName();
        // Text after the last dot: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and "name."
        // gives "".
        final int idx = name.lastIndexOf(".");
        if (idx < 0){
            // With no dot, the suffix is empty.
            suffix = "";
        } else {
            suffix = name.substring(idx + 1);
        }
        return suffix;
    }


    public static String getPrefixName(File file){
         String name = file.getName();
        final int idx = name.lastIndexOf(".");
        if (idx < 0){
            // With no dot, or a leading dot as in ".nomedia", the whole name is the prefix.
            return name;
        }else if(idx==0){
            return name;
        }
        // Cuts at the last dot, so "a.tar.gz" yields "a.tar".
        return name.substring(0,idx);
    }



    public static List<String> readRawData(Context context, int rawId) {
        // openRawResource runs before the try, so an unknown id throws out of this method. Lines
        // are decoded in the platform default charset.
        InputStream is = context.getResources().openRawResource(rawId);
        BufferedReader reader = null;
        List<String> strList = new ArrayList<>();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while (line != null) {
                strList.add(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            // On a read error, the lines collected up to that point are returned.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closing the BufferedReader also closes the InputStreamReader and the
                    // resource stream it wraps.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strList;
    }

    /**
     * 判断该路劲是否为目录
     *
     * @param path 路径
     * @return true 是目录 false 不是
     */
    public static boolean isDirectory(String path) {
        boolean result = false;
        // A null or empty path gives false without a filesystem call.
        if (!TextUtils.isEmpty(path)) {
            File tempFile = new File(path);
            result = tempFile.exists() && tempFile.isDirectory();
        }
        return result;
    }

    /**
     * 根据路劲或得最后一级的名称
     *
     * @param path 路劲
     * @return 最后一级目录的名称
     */
    public static String getFolderName(String path) {
        String folderName = "";
        if (!TextUtils.isEmpty(path)) {
            // File.separator is used as a split pattern, and trailing empty segments are dropped.
            // For example, "/sdcard/DCIM/" splits into ["", "sdcard", "DCIM"].
            String[] arrayStr = path.trim().split(File.separator);
            if (isDirectory(path.trim())) {
                // An existing directory gives its own last segment, so the example above yields
                // "DCIM".
                folderName = arrayStr[arrayStr.length - 1];
            } else {
                if (arrayStr.length >= 2) {
                    // A file or missing path gives the segment before the last, its containing
                    // folder: "/sdcard/DCIM/a.jpg" gives "DCIM". A single-segment path gives "".
                    folderName = arrayStr[arrayStr.length - 2];
                }
            }

        }
        return folderName;
    }



    public static long getFolderSize(File file) {
        // Sums File.length() of every non-directory under file, recursing into subdirectories. Any
        // exception, including a null listFiles result, is printed and the sum up to that point is
        // returned. A failing subfolder therefore contributes only what it had counted.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (File child : fileList) {
                if (child.isDirectory()) {
                    size = size + getFolderSize(child);
                } else {
                    size = size + child.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private static String getFormatSize(double size) {
        // Each step divides by 1024 until the next unit would drop below 1, then rounds half-up to
        // two places. For example, 1536 gives kiloByte 1.5 and megaByte below 1, so the result is
        // "1.50KB". Below 1024, the raw double prints, so 512 gives "512.0Byte".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * 删除指定目录下文件及目录
     */
    public static boolean deleteFolderFile(String filePath, boolean deleteThisPath) {
        // Empties filePath depth-first, deleting each child with deleteThisPath true. filePath
        // itself is removed only when deleteThisPath is true, and a directory only once listFiles
        // shows it empty. Returns false for a null or empty path or when an exception is caught;
        // the results of File.delete do not affect the return value.
        boolean result = true;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {// 如果下面还有文件
                    File files[] = file.listFiles();
                    for (File child : files) {
                        deleteFolderFile(child.getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件删除
                        file.delete();
                    } else {// 目录
                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录,删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

}
