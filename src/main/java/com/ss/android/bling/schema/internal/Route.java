/*
 * Wraps a compiled regex with a route id; match tests a whole path and, on success, returns a
 * Result carrying the id and each capture group keyed by its index from "0".
 */
package com.ss.android.bling.schema.internal;

import android.support.v4.util.ArrayMap;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Route {

  private int id;
  private Pattern pattern;

  /**
   * The regex must match the whole path.
   */
  public Route(int id, String regex) {
    this.id = id;
    pattern = Pattern.compile(regex);
  }

  Result match(String url) {
    Matcher matcher = pattern.matcher(url);
    Result result = null;
    if (matcher.matches()) {
      result = new Result();
      result.match = true;
      result.id = id;

      int groupCount = matcher.groupCount();
      for (int i = 0; i < groupCount; i++) {
        // Group i+1 is stored under key i, e.g. user/(\d+) on "user/7" puts "0" -> "7".
        result.param.put(String.valueOf(i), matcher.group(i + 1));
      }
    }
    return result;
  }

  public static class Result {

    public int id;
    public boolean match;
    public Map<String, String> param = new ArrayMap<>();
  }
}
