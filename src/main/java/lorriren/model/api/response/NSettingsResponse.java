package lorriren.model.api.response;

/**
 * Answer of GET /application/settings: the share text, and update info when a newer version
 * exists (null otherwise).
 */
public class NSettingsResponse extends NResponse {
    public SettingsData data;

    public static class SettingsData {
        public String shareContent;
        /**
         * Null when no newer version exists, so check it before calling toAppUpdateInfo.
         */
        public NAppUpdateInfo appUpdateInfo;
    }
}
