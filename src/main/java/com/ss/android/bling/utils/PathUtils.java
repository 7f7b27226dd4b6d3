/*
 * Chooses writable cache and file root directories once, when the class loads, and hands out
 * subdirectories of them. The single instance is created in a static field, so App.getInstance()
 * must already return the application when the class is first used. Each root is the first
 * candidate in which a marker file can be created, and external storage is preferred when it is
 * mounted. Getters rerun ensureDirs before returning, so a directory removed after startup is made
 * again.
 */
package com.ss.android.bling.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ss.android.bling.App;

import java.io.File;
import java.io.IOException;

import solid.util.L;

public class PathUtils {
    private static PathUtils instance = new PathUtils();

    private File mRootDir;
    private File mRootFileDir;

    private File mCacheDir;
    private File mShareDir;
    /**
     * Unlike the other subdirectories, this one sits under the persistent file root.
     */
    private File mGlideDir;

    private File mLocalDir;
    private File mStickerCacheDir;

    private Context context;

    private PathUtils() {
        // 根据外部存储器是否可用决定缓存目录
        context = App.getInstance().getApplicationContext();

        String state = null;
        try {
            // getExternalStorageState is guarded; on failure state stays null and the
            // internal-only branch is taken.
            state = Environment.getExternalStorageState();
        } catch (Throwable e) {
            if (L.enable()) e.printStackTrace();
        }

        if (TextUtils.equals(Environment.MEDIA_MOUNTED, state)) {
            // Candidates are tried in order, and the last one is a Bling folder at the top of
            // external storage.
            mRootDir = resolveRootDir(
                    context.getExternalCacheDir(),
                    context.getCacheDir(),
                    context.getFilesDir(),
                    new File(Environment.getExternalStorageDirectory(), "Bling"));

            // 需要持久化的文件
            mRootFileDir = resolveRootDir(
                    context.getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES),
                    context.getFilesDir(),
                    new File(Environment.getExternalStorageDirectory(),
                            "Bling"));
        } else {
            // Without mounted external storage, only the internal cache and files directories are
            // tried.
            mRootDir = resolveRootDir(
                    context.getCacheDir(),
                    context.getFilesDir());

            mRootFileDir = resolveRootDir(context.getFilesDir());
        }

        mGlideDir = new File(mRootFileDir, "g");
        mCacheDir = new File(mRootDir, "cache");
        mShareDir = new File(mCacheDir, "share");
        mLocalDir = new File(mCacheDir, "local");
        mStickerCacheDir = new File(mCacheDir, "stickers");
        ensureDirs();
    }

    /**
     * Returns the first directory that passes checkRootDir, or null when none does; null entries
     * are skipped.
     */
    private static File resolveRootDir(File... dirs) {
        File file = null;
        for (File t : dirs) {
            if (checkRootDir(t)) {
                file = t;
                break;
            }
        }

        return file;
    }

    /**
     * Proves a directory writable by recreating a .writable marker in it. Deleting an old marker
     * first makes createNewFile really write. The result of mkdirs is not checked; a failure shows
     * up as createNewFile throwing, which leaves success false.
     */
    private static boolean checkRootDir(File rootDir) {
        boolean success = false;
        if (rootDir == null) {
            return false;
        }

        File file = new File(rootDir, ".writable");
        try {
            if (!rootDir.exists()) rootDir.mkdirs();
            if (file.exists()) file.delete();
            file.createNewFile();
            success = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return success;
    }

    public static PathUtils getInstance() {
        return instance;
    }

    /**
     * @return 分享数据缓存目录
     */
    public File getShareDir() {
        ensureDirs();
        return mShareDir;
    }

    /**
     * @return 未编辑或渲染的原始图片目录
     */
    public File getLocalDir() {
        ensureDirs();
        return mLocalDir;
    }

    /**
     * @return 贴图目录
     */
    public File getStickerCacheDir() {
        ensureDirs();
        return mStickerCacheDir;
    }

    /**
     * A .nomedia file is written only when a root is created here, which keeps media scanners from
     * indexing the cache and file roots; a root that already exists is not given one.
     */
    private void ensureDirs() {
        if (!mRootDir.exists()) {
            mRootDir.mkdirs();

            File f = new File(mRootDir, ".nomedia");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!mRootFileDir.exists()) {
            mRootFileDir.mkdirs();

            File f = new File(mRootFileDir, ".nomedia");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // mGlideDir is not created here.
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }

        if (!mLocalDir.exists()) {
            mLocalDir.mkdirs();
        }

        if (!mShareDir.exists()) {
            mShareDir.mkdirs();
        }

        if (!mStickerCacheDir.exists()) {
            mStickerCacheDir.mkdirs();
        }
    }

    // ------------------------------------------------------------------------
    // 常用路径
    // ------------------------------------------------------------------------

    /**
     * 获取系统默认的照相文件路径
     */
    public static String getDefaultCameraPath() {
        // Built on solid.util.PathUtils' DCIM path; the directory is not created here.
        return solid.util.PathUtils.getDCIMLorrirenPath() + File.separator + "Camera";
    }

    /**
     * @return 生成一个照相文件
     */
    public static File genCaneraImgFile() {
        // The file is named by the current time in milliseconds, so two calls in the same
        // millisecond give the same file; nothing is created on disk.
        return new File(getDefaultCameraPath(), System.currentTimeMillis() + ".jpg");
    }


    /**
     * @return DCIM 目录路径
     */
    public static String getBlingFilePath() {
        // Returns the public DCIM directory path. A plain file at that path is deleted so the
        // directory can be created.
        File file = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getPath();
    }
}
