/*
 * Keeps one native image-library handle for the whole process, created on first use and set up
 * with the app cache directory path and the SDK level. Every method that touches the handle is
 * synchronized on the class, so initAsync can warm it up on a background thread while
 * faceAlignment waits until it is ready.
 */
package com.ss.android.bling.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import lorriren.xeditor.filter.ImgNativeLibrary;

public class BeautyUtils {
    private static long nativeHandle = 0;

    private static synchronized void ensureInit(Context context) {
        if (nativeHandle == 0) {
            nativeHandle = ImgNativeLibrary.nativeCreateObject();
            ImgNativeLibrary.nativeInit(nativeHandle, context.getCacheDir().getAbsolutePath(), Build.VERSION.SDK_INT);
        }
    }

    public static void initAsync(Context context) {
        new Thread(() -> ensureInit(context)).start();
    }

    public static synchronized int faceAlignment(Context context, Bitmap bitmap, float[] facePoint, float[] points) {
        ensureInit(context);
        // Holds the class lock, so init and release wait while alignment runs on the shared
        // handle.
        return ImgNativeLibrary.nativeFaceAlignment(nativeHandle, bitmap, facePoint, points);
    }

    public static synchronized void releaseNativeLib() {
        if (nativeHandle != 0) {
            try {
                ImgNativeLibrary.nativeRelease(nativeHandle);
            } catch (Throwable ignored) {
            }
            // The handle is cleared even when release throws, so the next ensureInit creates a new
            // handle.
            nativeHandle = 0;
        }
    }
}
