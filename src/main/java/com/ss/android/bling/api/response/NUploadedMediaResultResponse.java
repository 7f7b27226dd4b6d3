package com.ss.android.bling.api.response;

import lorriren.model.api.response.NResponse;

import java.util.List;

/**
 * Answer of POST /media and /media/1080p: the photo's md5 and the template sections that suit it.
 */
public class NUploadedMediaResultResponse extends NResponse {
    public UploadedMediaResult data;

    public static class UploadedMediaResult {
        /**
         * The uploaded photo's md5.
         */
        public String md5;
        /**
         * Sections in server order; each names the template ids it shows.
         */
        public List<ServerTemplate> templates;
        /**
         * Name of the section to select first.
         */
        public String defaultSection;
    }

    public static class ServerTemplate {
        /**
         * The name that defaultSection refers to.
         */
        public String name;
        /**
         * Template ids, looked up in the cached template list.
         */
        public List<String> data;
    }
}
