/*
 * Multi-valued parameter bag: each key maps to a list of values in insertion order, and the
 * getters read the first value or the whole list, converting types and falling back to null, an
 * empty list or a default on mismatch.
 */
package com.ss.android.bling.schema.internal;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import solid.util.Lists;
import solid.util.Longs;

public class Param {

  /**
   * Capacity 4 is only the initial size of the compact map.
   */
  private Map<String, List<Object>> groupParam = new ArrayMap<>(4);

  public void putAll(@NonNull Map<String, String> params) {
    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> param = iterator.next();
      put(param.getKey(), param.getValue());
    }
  }

  public void put(@NonNull String key, @Nullable Object value) {
    List<Object> list = groupParam.get(key);
    if (list == null) {
      list = new ArrayList<>(1);
      groupParam.put(key, list);
    }

    // Duplicate keys append rather than replace, so a repeated query key keeps every value.
    list.add(value);
  }

  @Nullable public String getString(@NonNull String key) {
    List<Object> list = groupParam.get(key);
    if (Lists.isEmpty(list)) return null;

    String value = null;
    try {
      // Only the first value counts; a non-String value makes the cast fail and null is returned.
      value = (String) list.get(0);
    } catch (Exception e) {
      // just return default value
    }

    return value;
  }

  @Nullable public Parcelable getParcel(@NonNull String key) {
    List<Object> list = groupParam.get(key);
    if (Lists.isEmpty(list)) return null;

    Parcelable value = null;
    try {
      value = (Parcelable) list.get(0);
    } catch (Exception e) {
      // just return default value
    }

    return value;
  }

  @NonNull public ArrayList<String> getStringList(@NonNull String key) {
    ArrayList<String> values = new ArrayList<>();
    if (groupParam.containsKey(key)) {
      // A non-String element aborts the loop, so the returned list holds only the values before
      // it.
      try {
        List<Object> listValue = groupParam.get(key);
        for (Object object : listValue) {
          values.add((String) object);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return values;
  }

  public int getInt(@NonNull String key) {
    return getInt(key, 0);
  }

  public int getInt(@NonNull String key, int def) {
    int value = def;
    String valueStr = getString(key);
    // Empty, missing or unparsable text keeps def; e.g. "12" gives 12, "x" gives def.
    if (!TextUtils.isEmpty(valueStr)) {
      try {
        value = Integer.parseInt(valueStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return value;
  }

  public long getLong(@NonNull String key) {
    return getLong(key, 0);
  }

  public long getLong(@NonNull String key, long def) {
    return Longs.parse(getString(key), 10, def);
  }

  @NonNull public ArrayList<Long> getLongList(@NonNull String key) {
    List<String> strings = getStringList(key);
    ArrayList<Long> result = new ArrayList<>(strings.size());
    for (String s : strings) {
      // One element per string, parsed in base 10 with 0 as the default, so indexes line up with
      // getStringList.
      result.add(Longs.parse(s, 10, 0));
    }

    return result;
  }
}
