package com.ss.android.bling.api.response;

import lorriren.model.api.response.NResponse;

import java.util.List;

/**
 * Answer of GET /push/channel: the push channels the server serves, e.g. "mi".
 */
public class NPushInfoResponse extends NResponse {
    public PushInfoData data;

    public static class PushInfoData {
        /**
         * Channel names as the server sends them.
         */
        public List<String> channels;
    }
}
