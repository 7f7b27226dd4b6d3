/*
 * Shared names for events, property keys, launch sources and Intent keys.
 */
package lorriren.analytics.framework.entities;

public final class LogConst {

    private LogConst() {
    }

    public static final class Events {

        /**
         * Event names for the app as a whole; ENTER and STAY are suffixes appended after a page
         * name and an underscore.
         */
        public static final String APP_ENTER = "app_enter";
        public static final String APP_STAY = "app_stay";

        public static final String ENTER = "enter";
        public static final String STAY = "stay";
    }

    public static final class Properties {
        public static final String LAUNCH_SOURCE = "launchSource";
        public static final String PUSH_KEY = "pushKey";

        public static final String REF_PAGE = "refPage";
        public static final String PAGE = "page";
        public static final String STAY_TIME = "stayTime";

        public static final String MATERIAL = "material";
        public static final String STAT_KEY = "statKey";
    }

    public static final class LaunchSource {
        public static final String LAUNCHER = "launcher";
        public static final String NOTIFICATION = "notification";
    }

    public static final class Extras {
        /**
         * The Intent extra key checked first by the launch source extractor; URI_KEY_LAUNCH_SOURCE
         * is the query parameter it falls back to.
         */
        public static final String LAUNCH_SOURCE = "lorriren.intent.extra.EXTRA_LAUNCH_SOURCE";
        public static final String URI_KEY_LAUNCH_SOURCE = "launchSource";
    }
}
