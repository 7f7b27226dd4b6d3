/*
 * Converts between JSON and objects through one shared Gson instance. It maps camelCase Java
 * fields to snake_case JSON names, so field userName matches key user_name.
 */
package lorriren.model.util;

import android.support.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public final class Jsons {

  private static Gson sGson = provideGson();

  @Nullable
  public static <T> T parse(String jsonString, Class<T> clazz) {
    // Every parse returns null for null input, and prints and swallows any failure. So null can
    // also mean malformed JSON or a type mismatch.
    T t = null;
    if(null != jsonString) {
      try {
        t = sGson.fromJson(jsonString, clazz);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return t;
  }

  @Nullable
  public static <T> T parse(String jsonString, Type type) {
    T t = null;
    if(null != jsonString) {
      try {
        t = sGson.fromJson(jsonString, type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return t;
  }

  @Nullable
  public static <T> T parse(JsonObject jsonObject, Class<T> clazz) {
    T t = null;
    if(null != jsonObject) {
      try {
        t = sGson.fromJson(jsonObject, clazz);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return t;
  }

  public static String toJson(Object obj, Class<?> klass) {
    return sGson.toJson(obj, klass);
  }

  /**
   * Builds a new Gson on each call. Only the static instance created at class load is reused.
   */
  public static Gson provideGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();

    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

    return gsonBuilder.create();
  }
}
