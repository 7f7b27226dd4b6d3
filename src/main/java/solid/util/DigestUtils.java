package solid.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The type Digest utils.
 */
public final class DigestUtils {

    private static final String TAG = "DigestUtils";

    private static final String DIGEST_ALGORITHM_MD5 = "MD5";
    private static final String DIGEST_ALGORITHM_SHA256 = "SHA-256";

    private DigestUtils() {
    }

    /**
     * Gets file md 5.
     *
     * @param fileName the file name
     * @return the file md5
     */
    @NonNull
    public static String getFileMd5(String fileName) {
        InputStream is = null;
        String digest = "";
        try {
            // Reads in 4 KB chunks, so large files are never fully held in memory.
            byte[] buffer = new byte[4096];
            int len;
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);
            is = new BufferedInputStream(new FileInputStream(fileName));
            // Stops at the first read of zero or less, that is, at end of stream (-1).
            while ((len = is.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            // Lowercase or uppercase depends on HexUtils; for MD5 the result is 32 hex characters.
            digest = HexUtils.fromBytes(md.digest());
            if (L.enable()) {
                L.d(TAG, "calculate md5: " + fileName + ", " + digest + ", " + new File(fileName).length());
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, returns "" rather than throwing, so callers
            // must treat "" as "no digest".
            e.printStackTrace();
        } finally {
            IOUtils.close(is);
        }
        return digest;
    }

    /**
     * Gets file md5.
     *
     * @param is the is
     * @return the file md5 from input stream
     */
    @NonNull
    public static String getFileMd5(InputStream is) {
        if (is == null) {
            // A null stream gives "", the same as a failure.
            return "";
        }
        try {
            byte[] buffer = new byte[4096];
            int len;
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);
            while ((len = is.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            return HexUtils.fromBytes(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closes a stream the caller passed in, so the caller must not use it after this.
            IOUtils.close(is);
        }
    }


    /**
     * Gets string md 5.
     *
     * @param text the text
     * @return the string md5
     */
    @NonNull
    public static String getStringMd5(String text) {
        return getStringDigest(text, DIGEST_ALGORITHM_MD5);
    }

    /**
     * Gets string sha 256.
     *
     * @param text the text
     * @return the string sha256
     */
    @NonNull
    public static String getStringSha256(String text) {
        return getStringDigest(text, DIGEST_ALGORITHM_SHA256);
    }

    @NonNull
    private static String getStringDigest(String text, String algorithm) {
        // Null or empty text gives "", not the digest of an empty string.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is not available, "" is returned, as for any other failure.
            return "";
        }
        byte[] result;
        try {
            // Hashes the UTF-8 bytes, so the same text always gives the same digest on any device
            // locale.
            result = md.digest(text.getBytes("utf8"));
            text = HexUtils.fromBytes(result);
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }
}
