/*
 * Holds a push channel name, the push id issued under that channel and an online flag. It converts
 * single instances, or a channel-keyed HashMap of them, to and from JSON with Gson. The map
 * conversions pass a TypeToken so that Gson keeps PushInfo as the value type.
 */
package com.ss.android.bling.beans.push.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * @description 用于封装推送通道和id的信息
 */
public class PushInfo {
    public String channel; /* 通道 */
    public String id;      /* 该通道下的推送id */
    /**
     * Defaults to true, and createPushInfo leaves it that way; only JSON input or direct
     * assignment can set it to false.
     */
    public boolean isOnline = true; /* 通道是否支持推送 */

    public static PushInfo createPushInfo(String channel, String id) {
        PushInfo pushInfo = new PushInfo();
        pushInfo.channel = channel;
        pushInfo.id = id;
        return pushInfo;
    }

    /**
     * @description 转化为json
     */
    public static String toJson(PushInfo pushInfo) {
        Gson gson = new Gson();
        return gson.toJson(pushInfo);
    }

    /**
     * @description 从json中创建
     */
    public static PushInfo createFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PushInfo.class);
    }

    /**
     * @description 将hashMap转化为json
     */
    public static String listToJson(HashMap<String, PushInfo> listPushInfo) {
        // A null map returns null without calling Gson.
        if (null == listPushInfo) {
            return null;
        }

        Type type = new TypeToken<HashMap<String, PushInfo>>(){}
        .getType();

        Gson gson = new Gson();

        return gson.toJson(listPushInfo, type);
    }

    /**
     * @description 将json转化为hashMap
     * @param listJson json格式
     */
    public static HashMap<String, PushInfo> jsonToHashMap(String listJson) {
        // Null or empty text gives a new empty map, so callers get no null for that case; any
        // other text goes straight to Gson.
        if (TextUtils.isEmpty(listJson)) {
            return new HashMap<>();
        }

        Type type = new TypeToken<HashMap<String, PushInfo>>(){}
        .getType();

        Gson gson = new Gson();

        return gson.fromJson(listJson, type);
    }
}
