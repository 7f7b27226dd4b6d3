/*
 * Holds the template list that Gson reads from JSON and lets callers look up one template by id.
 * toJson and fromJson convert the whole response to and from a string. The nested stringer hands
 * those two methods to PropertyStore, so a response can be kept as a string property. Both
 * conversions print failures instead of throwing.
 */
package com.ss.android.bling.api.response;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ss.android.bling.utils.Lists;

import lorriren.model.api.response.NResponse;
import lorriren.model.util.PropertyStore;

import java.util.List;

public class NTemplateResponse extends NResponse {
    public TemplateData data;

    @Nullable
    public Template find(String id) {
        // Returns null both when nothing was parsed and when no template has the id;
        // TextUtils.equals also treats two null ids as equal.
        if(data == null || Lists.isEmpty(data.templates))
            return null;

        for(Template template : data.templates) {
            if(TextUtils.equals(template.id, id)) {
                return template;
            }
        }

        return null;
    }

    public String toJson() {
        // If serialization throws, the method returns an empty string rather than null.
        String json = "";

        try {
            json = new Gson().toJson(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json;
    }
    public static NTemplateResponse fromJson(String json) {
        // Stays null when Gson throws, so callers get null for JSON that fails to parse.
        NTemplateResponse response = null;

        try {
            response = new Gson().fromJson(json, NTemplateResponse.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return response;
    }

    public static class NTemplateStringer implements PropertyStore.Stringer<NTemplateResponse> {

        @Override
        public String writeToString(NTemplateResponse obj) {
            return obj.toJson();
        }

        @Override
        public NTemplateResponse readFromString(String json) {
            return NTemplateResponse.fromJson(json);
        }
    }

    public static class TemplateData {
        public List<Template> templates;
    }

    public static class Template {

        public String name;
        public String preview;
        public String id;
        public List<String> types;
        public String responseType;
        public long updatedAt;
        public List<String> assets;
        public boolean need_1080p;

        /**
         * Starts false unless the parsed JSON sets it.
         */
        public boolean isNew = false;

        /**
         * Both checks compare the exact string, so a media type with parameters such as a charset
         * matches neither.
         */
        public boolean isJson() {
            return TextUtils.equals(responseType, "application/json");
        }

        public boolean isMedia() {
            return TextUtils.equals(responseType, "image/jpeg");
        }
    }
}
