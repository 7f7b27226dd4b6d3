/*
 * Static helpers with no shared state. They decode URLs and extract file names, find the cache
 * directory, check and install APK files, and detect device vendors from build properties. They
 * also test numeric strings and copy lists, sets and strings through mappers or filters.
 */
package lorriren.model.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Func1;

import solid.util.Lists;
import solid.util.Predicate;

public class CommonUtils {
  @Nullable
  public static String decodeUrl(@Nullable String url) {
    // Starts as the input, so a null URL or a failed UTF-8 decode returns the input unchanged.
    String decoded = url;
    if (null != url) {
      try {
        decoded = URLDecoder.decode(url, "UTF-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return decoded;
  }

  @Nullable
  public static String extractFileName(@Nullable String url) {
    String fileName = url;
    if (url != null) {
      final int lastIndexOfSlash = url.lastIndexOf("/");
      // A slash in the last position means there is no name, so "a/" gives null. "a/b.txt" gives
      // "b.txt", and a string with no slash is returned whole.
      if (lastIndexOfSlash >= url.length() - 1) {
        fileName = null;
      } else if (lastIndexOfSlash >= 0) {
        fileName = url.substring(lastIndexOfSlash + 1);
      }
    }

    return fileName;
  }

  @Nullable
  public static String getExternalCachePath(Context context) {
    File path;
    // The external cache is used only while external storage is mounted, otherwise the internal
    // cache. Either lookup can return null, and then the result is null.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      path = context.getExternalCacheDir();
    } else {
      path = context.getCacheDir();
    }
    return path == null ? null : path.getAbsolutePath();
  }

  public static boolean isApkValid(Context context, @NonNull File apkFile, long contentLength) {
    // The size must match the expected content length exactly before the archive is parsed. An
    // archive that cannot be parsed, or whose version code is below 5, is rejected.
    if(apkFile.length() != contentLength)
      return false;
    PackageManager packageManager = context.getPackageManager();
    PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(),
        PackageManager.GET_ACTIVITIES);
    if (pkgInfo == null || pkgInfo.versionCode < 5)
      return false;
    return true;
  }

  public static void installApk(Context context, File file) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    // Starting an activity from a context that is not an Activity needs the new-task flag. Any
    // failure to start, such as no app to handle the intent, is printed and swallowed.
    if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static boolean isMiUI() {
    try {
      // Returns true only when this vendor class can be loaded by name. Any exception gives false.
      Class<?> clz = Class.forName("miui.os.Build");
      if (clz != null) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * 判断是否是魅族手机
   */
  public static boolean isFlyme() {
    try {
      return android.os.Build.DISPLAY.contains("Flyme") || android.os.Build.USER.equals("flyme");
    } catch (Exception e) {
    }
    return false;
  }


  public static boolean isHuawei() {
    try {
      return android.os.Build.DISPLAY.contains("Huawei") || android.os.Build.ID.contains("Huawei");
    } catch (Exception e) {
    }
    return false;
  }

  public static boolean isDigital(String value) {
    boolean res = true;
    try {
      // True only for text that Long.parseLong accepts in base 10. "-12" is true, while "", "1.5"
      // and values beyond the long range are false.
      Long.parseLong(value, 10);
    } catch (Exception e) {
      res = false;
    }
    return res;
  }

  public static <R, T> R map(T t, @NonNull Func1<T, R> mapper) {
    return mapper.call(t);
  }

  @NonNull
  public static <R, T> List<R> mapAll(List<? extends T> list, @NonNull Func1<T, R> mapper) {
    List<R> result;
    if (Lists.isEmpty(list)) {
      // Empty input gives a shared immutable empty list, so callers must not add to the result.
      // Otherwise a new list keeps the input order.
      result = Collections.emptyList();
    } else {
      result = new ArrayList<>(list.size());
      for (T t : list) {
        result.add(mapper.call(t));
      }
    }
    return result;
  }

  @NonNull
  public static <R, T> Set<R> mapAll(Set<? extends T> list, @NonNull Func1<T, R> mapper) {
    Set<R> result;
    if (Lists.isEmpty(list)) {
      result = Collections.emptySet();
    } else {
      // Mapped values that are equal collapse into one, so the result can be smaller than the
      // input.
      result = new HashSet<>(list.size());
      for (T t : list) {
        result.add(mapper.call(t));
      }
    }
    return result;
  }

  public static <T> List<T> filter(@NonNull List<T> data, @NonNull Predicate<T> predicate) {
    List<T> result = new ArrayList<>();
    for (T t : data) {
      if (predicate.apply(t)) {
        result.add(t);
      }
    }
    return result;
  }

  public static <T> Set<T> filter(@NonNull Set<T> data, @NonNull Predicate<T> predicate) {
    Set<T> result = new HashSet<>();
    for (T t : data) {
      if (predicate.apply(t)) {
        result.add(t);
      }
    }
    return result;
  }

  public static String filter(String content, Predicate<Character> filter) {
    final StringBuilder builder = new StringBuilder(content.length());
    // Tests each char on its own, so the two halves of a surrogate pair are kept or dropped
    // separately. content must not be null.
    for (int i = 0; i < content.length(); i++) {
      final char c = content.charAt(i);
      if (filter.apply(c)) {
        builder.append(c);
      }
    }

    return builder.toString();
  }

  public static void printStacktrace(@NonNull String detailMessage) {
    try {
      // Throws and catches at once, so the current call stack is printed with the message and
      // nothing reaches the caller.
      throw new Throwable(detailMessage);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
