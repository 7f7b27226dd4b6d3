/*
 * Collects the app's shared values in nested holder classes that have no behaviour of their own:
 * extra keys, request codes, codes for where a page was opened from, limits, durations, byte sizes
 * and web links. Every value is a compile-time constant except two: channel and the link held by
 * each URL enum constant. Both of those can be reassigned at run time, and every later reader then
 * sees the new value. Size supplies the byte units that the storage and upload thresholds
 * multiply. Several int code groups reuse the same small numbers, so which group a value belongs
 * to must come from context.
 */
package lorriren.presentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Constants {

    //各界面专用cons
    public static final class AlbumActionType {
        public static final int ALBUM_ACTION_NOT_SCROLL = 0;
        public static final int ALBUM_ACTION_HAS_SCROLL = 1;
    }

    /**
     * Scheme codes start at 1, not 0, so an int left at its default of 0 matches none of them.
     */
    public static final class AlbumSchemeType {
        public static final int ALBUM_SCHEME_A = 1;
        public static final int ALBUM_SCHEME_B = 2;
        public static final int ALBUM_SCHEME_C = 3;
        public static final int ALBUM_SCHEME_D = 4;
    }

    /**
     * These origins are strings, so compare them with equals rather than ==. The text "local" also
     * appears in PhotoAddAlbumFrom, while FromPage uses the int 1 for its own FROM_LOCAL.
     */
    public static final class AlbumDetailFrom {
        public static final String FROM_LIST = "list";
        public static final String FROM_EDITOR = "editor";
        public static final String FROM_ADD_MEDIA = "add_media";
        public static final String FROM_TAB = "tab";
    }

    public static final class PhotoAddAlbumFrom {
        public static final String FROM_LOCAL = "local";
    }

    /**
     * SOURCE retention means the compiler discards this annotation. It exists only as a marker in
     * source and cannot be read by reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FromPageValue { }

    /**
     * FromPage, ShareFromPage and StreamInviteFromPage all number their entries 0, 1 and 2. An int
     * such as 1 alone does not reveal which set it came from.
     */
    public static final class FromPage {
        public static final int FROM_OTHER = 0;
        public static final int FROM_LOCAL = 1;
        public static final int FROM_SECRET = 2;
    }

    public static final class ShareFromPage {
        public static final int FROM_PEOPLE = 0;
        public static final int FROM_PREVIEW = 1;
        public static final int FROM_PHOTO_MULTI = 2;
    }

    /**
     * The request codes are all distinct: 1 to 3, 100 to 104, 0x1000 and 0x1001. One result
     * handler can therefore switch over the whole set without ambiguity, and a new code must avoid
     * these values.
     */
    public static final class Request {
        public static final int RC_SET_PASSWORD = 1;
        public static final int RC_CHANGE_PASSWORD = 2;
        public static final int RC_RESET_PASSWORD = 3;

        public static final int SELECT_MEDIA = 100;
        public static final int CONFIRM_REGION = 101;
        public static final int COVER_SETTING = 102;
        public static final int FILE_CHOOSER = 103;
        public static final int FEED_DETAIL = 104;
        public static final int LAUNCH_TIP = 0x1000;
        public static final int TUYA = 0x1001;
    }

    /**
     * These are keys for values passed between screens. The writing side and the reading side must
     * use the identical text, so changing a literal breaks any reader that still expects the old
     * key.
     */
    public static final class Extra {
        public static final String STAT_KEY = "stat_key";
        public static final String TITLE = "title";
        public static final String NEXT = "next";
        public static final String SUBTITLE = "subtitle";
        public static final String URL = "url";
        public static final String COVER = "cover";
        public static final String TYPE = "type";
        public static final String USER_ID = "user_id";
        public static final String IS_SECRET = "secret";
        public static final String SHOW_SECRET = "show_secret";
        public static final String PEOPLE_ID = "people_id";
        public static final String RIGHT_TEXT = "right_text";
        public static final String RULE = "rule";
        public static final String SPEC = "spec";

        public static final String ACCEPT_MEDIA_KEY = "accept_media_key";

        public static final String ALBUM_STYLE = "album_style";

        public static final String CARD_ID = "card_id";
        public static final String CARD_STATUS = "card_status";

        public static final String DIR_PATH = "dir_path";
        public static final String ALBUM_NAME = "album_name";

        public static final String MULTIPLE_CHOICE = "multiple_choice";
        public static final String MEDIA_IDS = "media_ids";
        public static final String PICK_SELECT_ALL = "pick_select_all";

        /**
         * SECRET_TYPE reuses the literal "type" already held by TYPE, so both constants name the
         * same slot. Writing both into one set of extras keeps only the later value.
         */
        public static final String SECRET_TYPE = "type";
        public static final String SECRET_CALLBACK = "callback";

        public static final String BGM_ID = "bgm_id";
        public static final String DAY_MS = "day_ms";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";

        public static final String EXTRA_SCHEMA = "extra.schema";
        //media type
        public static final String SUB_TYPE = "sub_type";
        public static final String VIDEO_FILTER = "video_filter";
        public static final String GIF_FILTER = "gif_filter";
        public static final String MEDIA_ID = "media_id";
        public static final String MEDIA_KEY = "media_key";
        public static final String PAGE_TITLE = "pageTitle";
        public static final String LAYOUT_PRESET = "layoutPreset";
        public static final String BACK_GROUND_COLOR = "backGroundColor";

        public static final String NOTIFICATION_ID = "notification_id";

        public static final String PAGE_NAME = "page_name";

        public static final String PLAY_URL = "play_url";
        public static final String ONLY_CLOUD = "only_cloud";

        public static final String ENTITY_ID = "entity_id";

        //tag
        public static final String TAG_CREATE_AT = "tag_create_at";
        public static final String TAG_DISPLAY_NAME = "tag_display_name";
        public static final String TAG_ID = "tag_id";
        public static final String TAG_NAME = "tag_name";
        public static final String TAG_TYPE = "tag_type";
        public static final String TAG_PICK = "pick";
        public static final String PICK_TAG_ID = "pick_tag_id";
        public static final String PICK_TAG_TYPE = "pick_tag_type";
        public static final String MOVE = "move";
        public static final String MODIFY = "modify";
        public static final String RESOURCE_ID = "resource_id";
        public static final String ORIGIN_RESOURCE_ID = "origin_resource_id";
        public static final String RESOURCE_IDS = "resource_ids";
        public static final String ORIGIN_RESOURCE_IDS = "origin_resource_ids";
        //story
        public static final String REMOVED_MEDIA_KEYS = "removed_media_keys";
        public static final String RESOURCE_CHOICE = "resource_choice";
        public static final String SELECTED_MEDIA_KEYS = "selected_media_keys";
        public static final String SHOW_CHANGE = "show_change";
        public static final String SHOW_CONTRAST = "show_contrast";
        public static final String SHOW_COMMENTS = "show_comments";
        public static final String THEME_ID = "theme_id";
        /**
         * The key text is "cover_region_id", not "cover_id", so any code that builds the key by
         * hand must use the longer form.
         */
        public static final String COVER_ID = "cover_region_id";

        public static final String SUPPORT_STORY = "support_story";
        public static final String SEARCH_TYPE = "search_type";
        public static final String SEARCH_TAG_ID = "search_tag_id";
        public static final String SEARCH_QUERY = "search_query";
        public static final String SUGGESTION_ID = "suggestion_id";
        public static final String CREATED_AT = "created_at";
        public static final String MAIN_SCHEMA_JUMP = "main_schema_jump";

        // -------------------------STREAM------------------------------
        public static final String STREAM_ID = "stream_id";
        public static final String STREAM_NAME = "stream_name";
        public static final String STREAM_QR_CODE_EXPIRED_TIMESTAMP =
            "stream_qrcode_expired_timestamp";
        public static final String STREAM_INVITE_FROM_PAGE = "stream_invite_from_page";
        public static final String STREAM_INVITE_TIP_DIALOG = "stream_invite_tip_dialog";

        /**
         * Unlike its snake_case neighbours, this key carries a dotted prefix; the full text is
         * what must match on both sides.
         */
        public static final String SHOW_EXIT_DIALOG = "lorriren.extra.SHOW_EXIT_DIALOG";
        public static final String JUMP_FROM_GUEST = "jump_from_guest";
        public static final String MAIN_STATE_JUMP = "main_state_jump";
        // -------------------------PASSWORD------------------------------
        public static final String KEY_RESET_PASSWORD = "reset_password";
        public static final String KEY_CLEAR_SESSION_BEAN = "clear_session_bean";

        public static final String MENU_TYPE = "menu_type";

        //tip
        public static final String SAVE_POSITION = "savePosition";
        public static final String SAVE_SHOW_TOOLBAR_STATE = "saveShowToolbarState";

        public static final String STICKER_IDS = "sticker_ids";

        public static final String FROM = "from";

        //special effects
        public static final String SEARCH_ANIMATION = "search_animation";
        public static final String SEARCH_ANIMATION_RIPPLE_CENTER = "search_animation_ripple_center";
    }

    public static final class Result {
        public static final String FACE_CONFIRMED = "face_confirmed";
    }

    /**
     * These codes overlap the 0 to 2 range used by FromPage and ShareFromPage.
     */
    public static final class StreamInviteFromPage {
        public static final int FROM_CREATE_STREAM = 0;
        public static final int FROM_INVITE_CARD = 1;
        public static final int FROM_STREAM_SETTINGS = 2;
    }

    /**
     * MOVIE_MAX_PHOTOS and MOVIE_MEDIA_MAX_COUNT both hold 10, and the two minimum constants both
     * hold 3. Changing one of a pair without the other lets the two limits drift apart.
     */
    public static final int SHARE_MAX_PHOTOS = 100;
    public static final int MOVIE_MAX_PHOTOS = 10;
    public static final int MOVIE_MIN_PHOTOS = 3;
    public static final int MOVIE_MEDIA_MAX_COUNT = 10;
    public static final int MOVIE_MEDIA_MIN_COUNT = 3;

    public static final String DEFAULT_CHANNEL = "dev";

    /**
     * This field is not final and starts as DEFAULT_CHANNEL. Any assignment replaces the value
     * seen by every class that reads it afterwards.
     */
    public static String channel = DEFAULT_CHANNEL;

    public static final int ANIM_NORMAL_DURATION = 300;
    public static final int ANIM_SHORT_DURATION = 150;

    public static final int LIB_FIRST_LOAD_LIMIT = 50;

    /**
     * Java evaluates this left to right: 2 * 365 * 24 * 60 * 60 is formed in int as 63,072,000,
     * then * 1000L widens it to long, giving 63,072,000,000. The whole product done in int would
     * overflow.
     */
    public static final long PROMPT_IMPORT_OLD_PHOTO_INTERVAL = 2 * 365 * 24 * 60 * 60 * 1000L; // two years
    public static final long FAST_SCROLLER_MIN_MEDIA_COUNT = 50;

    public static final long INTERVAL_BACK_KEY = 2000;

    public static final String DEFAULT_SECRET_PASS = "";

    /**
     * 500L * Size.MB = 500 × 1,048,576 = 524,288,000 bytes, computed in long.
     */
    public static final long MEDIA_MAX_UPLOAD_SIZE = 500L * Size.MB;

    public static final int ENTER_FEEDBACK_MODE_THRESHOLD = 10;
    public static final int PROMPT_FEEDBACK_MODE_THRESHOLD = 5;

    public static final int UPLOAD_LOG_TRY_MAX_COUNT = 3;

    /**
     * 15 days = 15 × 86,400 × 1000 = 1,296,000,000. INTERVAL_CLEAN_PROMPT below is 14 days =
     * 1,209,600,000, one day shorter than the keep interval.
     */
    public static final long INTERVAL_CLEAN_KEEP = 15 * 24 * 60 * 60 * 1000L;
    public static final long INTERVAL_CLEAN_PROMPT = 14 * 24 * 60 * 60 * 1000L;
    /**
     * Size.MB is a long, so these products are long. THRESHOLD_CLEAN_SIZE is 524,288,000, the same
     * as MEDIA_MAX_UPLOAD_SIZE, and THRESHOLD_LOW_STORAGE is 104,857,600.
     */
    public static final long THRESHOLD_CLEAN_SIZE = 500 * Size.MB;
    public static final long THRESHOLD_LOW_STORAGE = 100 * Size.MB;

    public static final long HINT_PERIOD = 86400000L; // 1 day
    /**
     * 7 × 86,400,000 = 604,800,000, one week in the same unit as HINT_PERIOD.
     */
    public static final long HINT_ONE_PERIOD = 7 * HINT_PERIOD;
    public static final int LRU_DISK_VALUE_COUNT = 1;
    /**
     * 10 * 1024 * 1024 = 10,485,760, computed in int. It is the same byte count as API_CACHE_SIZE
     * but typed int instead of long.
     */
    public static final int LRU_DISK_MAXSIZE = 10 * 1024 * 1024;
    public static final long API_CACHE_SIZE = 10 * Size.MB;
    public static final int API_CONNECT_TIMEOUT_SECOND = 10;
    public static final int API_READ_TIMEOUT_SECOND = 10;
    public static final int API_WRITE_TIMEOUT_SECOND = 10;

    /**
     * SMS_VALIDATE_INTERVAL is 60 and SMS_CODE_VALIDATE_INTERVAL is 15, while
     * SMS_CODE_RESEND_INTERVAL is written 60000L. These numbers are on different scales, so check
     * the unit before comparing or mixing them.
     */
    public static final int SMS_VALIDATE_INTERVAL = 60;
    public static final int SMS_CODE_VALIDATE_INTERVAL = 15;
    public static final long SMS_CODE_RESEND_INTERVAL = 60000L;

    public static final int MAX_WORD_LENGTH = 16;

    public static final long SPLASH_LOGO_DURATION = 1000L;
    public static final long SPLASH_MEDIA_DURATION = 3000L;
    public static final long SPLASH_PROMOTION_DURATION = 3000L;
    public static final long SPLASH_DURATION = 1200L;

    public static final int UPLOAD_THUMB_QUALITY = 75;
    public static final int THUMB_QUALITY = 90;

    public static final int REPEAT_CLICK_INTERVAL = 1000;

    public static final int PASSWORD_RETRY_COUNT = 5;

    public static final int AUTO_HIDE_TOOLBAR_DELAY = 3000;

    public static final int SLIDE_STILL_DURATION = 3000;
    public static final int SLIDE_SWITCH_DURATION = 500;
    public static final int TAG_EXPAND_DURATION = 150;

    /**
     * SMS_POLL_ITERVAL × SMS_POLL_TRY_COUNT = 2000 × 5 = 10,000.
     */
    public static final int SMS_POLL_ITERVAL = 2000;
    public static final int SMS_POLL_TRY_COUNT = 5;

    public static final int SLIDE_TIP_INTERVAL = 4500;

    public static final long UI_UPDATE_PERIOD = 250L;

    public static final int MAX_REGION_LABEL_COUNT = 90;

    public static final int STORY_MEDIA_MAX_COUNT = 20;
    public static final int STORY_MEDIA_MIN_COUNT = 2;

    public static final int SHARE_PEOPLE_MAX_PHOTOS = 500;


    /**
     * Binary units: KB = 1024, MB = 1,048,576, GB = 1,073,741,824. They are long, so products with
     * them are long; for example, 3 * GB = 3,221,225,472 would not fit in an int.
     */
    public static final class Size {
        public static final long KB = 1024;
        public static final long MB = 1024 * KB;
        public static final long GB = 1024 * MB;
    }

    /**
     * Each constant wraps one link string that getUrlValue returns. Because the field is mutable
     * and every enum constant is a single shared instance, the link can change for the whole
     * process.
     */
    public enum URL {
        /**
         * The string holds one %s placeholder that must be filled with a value before it forms a
         * complete link. PRIVACY_URL_TEMPLATE below has no placeholder despite its name.
         */
        ABOUT_URL_TEMPLATE("https://web.gallery.example/about.html?v=%s"),
        PRIVACY_URL_TEMPLATE("https://web.gallery.example/policies/privacy.html"),
        IMPORT_OLD_PHOTO_URL("https://web.gallery.example/webviews/guides/#5"),
        ACHIEVEMENTS_URL("https://web.gallery.example/webviews/rewards/"),
        URL_RETRIEVE_PASSWORD("https://web.gallery.example/guides/guide-forgot.html"),
        URL_CHANGE_MOBILE("https://web.gallery.example/api/web/webviews/account?type=reset-phone"),
        URL_ACCOUNT_SETTING("https://web.gallery.example/api/web/webviews/account"),
        ICON_URL("https://static.gallery.example/images/logo.png"),
        WEB_URL("https://web.gallery.example"),
        FAQ_URL("https://web.gallery.example/api/web/webviews/faq"),
        UNINSTALL_QUESTION_URL("http://survey.gallery.example/jq/9110438.aspx"),
        URL_DOWNLOAD_APP_WEIBO("http://weibo.com/p/0000000000000"),
        URL_DOWNLOAD_APP_YYB("http://a.app.qq.com/o/simple.jsp?pkgname=YOUR_PACKAGE_NAME&ckey=YOUR_CKEY"),
        URL_RELOAD_STORY("https://web.gallery.example/stories/"),
        WEIBO_URL("https://web.gallery.example/stories/"),
        /**
         * This also holds a %s placeholder, for the refer parameter.
         */
        URL_DOWNLOAD_INVITE("https://web.gallery.example/api/web/webviews/invite?refer=%s&branch=20170301-1");

        /**
         * Not final, so setUrlValue can replace the value given in the constructor.
         */
        private String urlValue;

        URL(String urlValue) {
            this.urlValue = urlValue;
        }

        public String getUrlValue() {
            return this.urlValue;
        }

        /**
         * This replaces the link on the shared constant. Every later getUrlValue call on it, from
         * any caller, returns the new value, and nothing here restores the initial one.
         */
        public void setUrlValue(String value) {
            this.urlValue = value;
        }
    }
}
