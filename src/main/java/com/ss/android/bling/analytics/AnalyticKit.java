/*
 * Each public method only fixes the page prefix and forwards to log. log joins page and event into
 * the event name, looks up that name's property keys in KEYS, and passes keys and values to
 * AnalyticsUtil.buildProperty before logging one UI event. KEYS is filled once by the static
 * initializer and only read afterwards, so the argument order a caller uses must match the key
 * list registered for that event.
 */
package com.ss.android.bling.analytics;

import com.ss.android.bling.analytics.entities.Events;
import com.ss.android.bling.analytics.entities.Properties;

import lorriren.analytics.framework.AnalyticsLogger;
import lorriren.analytics.framework.entities.AnalyticsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics calls, one method a page. Each call logs one UI event named
 * "page_event" (as the framework names a page's enter and stay events, e.g. "bling_enter"), with
 * the values the caller passes put, in order, under the keys listed for that event below. Calls
 * made before BlingAnalyticsConfig.init are dropped.
 */
public final class AnalyticKit {

    /**
     * Page prefixes, the first half of every event name; HOME has no key lists, so home events
     * carry no properties.
     */
    private static final String HOME = "home";
    private static final String PICKER = "picker";
    private static final String BLING = "bling";
    private static final String PHOTO_EDIT = "photoEdit";
    private static final String PHOTO_EDIT_FILTER = "photoEditFilter";
    private static final String PHOTO_EDIT_BEAUTY = "photoEditBeauty";
    private static final String PHOTO_EDIT_CROP = "photoEditCrop";
    private static final String SHARE = "share";
    private static final String PUSH = "push";

    /**
     * Property keys; a value's position in a call decides which of these it is stored under.
     */
    private static final String FROM = "from";
    private static final String MEDIA_ID = "mediaId";
    private static final String MD5 = "md5";
    private static final String TEMPLATE_ID = "templateId";
    private static final String GROUP = "group";
    private static final String TIPS = "tips";
    private static final String ERROR = "error";
    private static final String API_TIME = "apiTime";
    private static final String DOWNLOAD_TIME = "downloadTime";
    private static final String PROCESSING_TIME = "processingTime";
    private static final String OPERATIONS = "operations";
    private static final String OPERATION_PARAMS = "operationParams";
    private static final String FILTER = "filter";
    private static final String PHOTO_TYPE = "photoType";
    private static final String LEVEL = "level";
    private static final String HAS_FACE = "hasFace";
    private static final String FACE_COUNT = "faceCount";
    private static final String TARGET = "target";
    private static final String PUSH_TYPE = "pushType";
    private static final String ALERT_ID = "alertId";
    private static final String CHANNEL = "channel";
    private static final String DEVICE_ID = "deviceId";

    /**
     * Property keys by event name. An event without an entry is logged without properties; values
     * beyond the listed keys are dropped, and a key without a value gets "".
     */
    private static final Map<String, String[]> KEYS = new HashMap<>();

    static {
        // Example: picker(Events.ENTER, "home") logs "picker_" plus the ENTER value, with from =
        // "home".
        keys(PICKER, Events.ENTER, FROM);
        keys(PICKER, Events.CLICK_CAMERA, FROM);

        keys(BLING, Events.ENTER, FROM);
        keys(BLING, Events.CLICK_ALL, GROUP);
        // Values must come in this order: the md5 first, then the group.
        keys(BLING, Events.CLICK_GROUP, MD5, GROUP);
        keys(BLING, Events.CLICK_TEMPLATE, TEMPLATE_ID);
        keys(BLING, Events.CLICK_CHANGE, TEMPLATE_ID, TIPS);
        keys(BLING, Events.CLICK_BACK, MD5, TEMPLATE_ID);
        keys(BLING, Events.CLICK_SAVE, MD5, TEMPLATE_ID);
        keys(BLING, Events.CLICK_COMPARE, MD5, TEMPLATE_ID);
        keys(BLING, Events.PROCESS_FAILED, MD5, TEMPLATE_ID, ERROR);
        // Five values map in order, e.g. md5, template id, then the api, download and processing
        // times.
        keys(BLING, Events.PROCESS_SUCCESS, MD5, TEMPLATE_ID, API_TIME, DOWNLOAD_TIME, PROCESSING_TIME);

        keys(PHOTO_EDIT, Events.ENTER, FROM);
        keys(PHOTO_EDIT, Events.CLICK_CANCEL, FROM, OPERATION_PARAMS);
        // OPERATIONS comes before FROM here, unlike the other photoEdit events, so callers must
        // pass the operations first.
        keys(PHOTO_EDIT, Events.CLICK_SAVE, OPERATIONS, FROM, OPERATION_PARAMS);
        keys(PHOTO_EDIT, Events.CLICK_ALERT_CONFIRM, FROM);
        keys(PHOTO_EDIT, Events.CLICK_ALERT_CANCEL, FROM);

        keys(PHOTO_EDIT_FILTER, Events.ENTER, FROM, FILTER, MEDIA_ID);
        keys(PHOTO_EDIT_FILTER, Events.COMPARE, FROM, MEDIA_ID);
        // The confirming caller passes the filter name twice, first and last.
        keys(PHOTO_EDIT_FILTER, Events.CONFIRM, FROM, FILTER, PHOTO_TYPE, MEDIA_ID, FILTER);
        keys(PHOTO_EDIT_FILTER, Events.CANCEL, FROM, MEDIA_ID, FILTER);

        keys(PHOTO_EDIT_BEAUTY, Events.ENTER, FROM, MEDIA_ID);
        keys(PHOTO_EDIT_BEAUTY, Events.COMPARE, FROM, HAS_FACE, FACE_COUNT, MEDIA_ID);
        // The confirming caller passes the beauty level twice, first and last.
        keys(PHOTO_EDIT_BEAUTY, Events.CONFIRM, LEVEL, FROM, HAS_FACE, FACE_COUNT, MEDIA_ID, LEVEL);
        keys(PHOTO_EDIT_BEAUTY, Events.CANCEL, FROM, HAS_FACE, FACE_COUNT, MEDIA_ID, LEVEL);

        keys(PHOTO_EDIT_CROP, Events.ENTER, FROM);
        keys(PHOTO_EDIT_CROP, Events.COMPARE, FROM);
        keys(PHOTO_EDIT_CROP, Events.CONFIRM, FROM);
        keys(PHOTO_EDIT_CROP, Events.CANCEL, FROM);

        keys(SHARE, Events.ENTER, FROM);
        keys(SHARE, Events.PICK_NEXT, FROM);
        keys(SHARE, Events.CLICK_SHARE, TARGET, FROM);

        // Three values: push type, alert id, then channel.
        keys(PUSH, Events.SILENT, PUSH_TYPE, ALERT_ID, CHANNEL);
        // The push's stat key goes under pushKey, which SplitStatKeyInterceptor splits.
        keys(PUSH, Events.NO_IMPRESSION, PUSH_TYPE, Properties.PUSH_KEY, DEVICE_ID, ALERT_ID, CHANNEL);
    }

    /**
     * Only static calls; no instances.
     */
    private AnalyticKit() {
    }

    public static void home(@Events.Home String event, Object... values) {
        log(HOME, event, values);
    }

    public static void picker(@Events.Picker String event, Object... values) {
        log(PICKER, event, values);
    }

    public static void bling(@Events.Bling String event, Object... values) {
        log(BLING, event, values);
    }

    public static void photoEdit(@Events.PhotoEdit String event, Object... values) {
        log(PHOTO_EDIT, event, values);
    }

    public static void photoEditFilter(@Events.PhotoEditFilter String event, Object... values) {
        log(PHOTO_EDIT_FILTER, event, values);
    }

    public static void photoEditBeauty(@Events.PhotoEditBeauty String event, Object... values) {
        log(PHOTO_EDIT_BEAUTY, event, values);
    }

    public static void photoEditCrop(@Events.PhotoEditCrop String event, Object... values) {
        log(PHOTO_EDIT_CROP, event, values);
    }

    public static void share(@Events.Share String event, Object... values) {
        log(SHARE, event, values);
    }

    public static void push(@Events.Push String event, Object... values) {
        log(PUSH, event, values);
    }

    private static void log(String page, String event, Object[] values) {
        AnalyticsLogger logger = AnalyticsLogger.getInstance();
        // getInstance is null until the logger has been initialised, and the event is then
        // silently dropped.
        if (logger == null) {
            return;
        }
        String name = eventName(page, event);
        // KEYS.get gives null for a name that was never registered.
        logger.logUIEvent(name, AnalyticsUtil.buildProperty(KEYS.get(name), values, true));
    }

    private static void keys(String page, String event, String... keys) {
        // Registering the same page and event twice replaces the earlier key list, since this is a
        // plain map put.
        KEYS.put(eventName(page, event), keys);
    }

    private static String eventName(String page, String event) {
        // E.g. page "bling" and an event become "bling_" followed by the event value.
        return page + "_" + event;
    }
}
