/*
 * Process-wide singleton that keeps shared objects (beans) in four registries, one per scope
 * (Device, App, Session, Guest), keyed by the string constants below. inject, replace and
 * removeAll must run on the main thread and act only on the registry chosen by their scope. get
 * and opt search all four in the order Device, App, Session, Guest, so the earliest scope holding
 * a key wins. Each removeAll appends its call stack to a text log, which get puts into the
 * exception it throws for a missing key, so a failed lookup can be traced back to the clear that
 * caused it.
 */
package lorriren.presentation;

import android.support.annotation.UiThread;

import solid.infrastructure.Bean;
import solid.infrastructure.BeanRegistry;
import solid.util.Preconditions;

public final class BeanManager {

    /**
     * Text log built by appendStackTrace and appendTraceBugDetail. It only ever grows, and get
     * reports it when a key is missing.
     */
    private String removeBeanBackStackForLocationBug = "";

    /**
     * Created eagerly when the class loads.
     */
    private static final BeanManager INSTANCE = new BeanManager();

    public static BeanManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keys shared by all scopes. Nothing here stops one key from being injected into more than one
     * scope, and opt then returns the copy in the earliest scope.
     */
    public static final String BEAN_APP_DB = "app_db";
    public static final String BEAN_SESSION_DB = "session_db";
    public static final String BEAN_EVENT_HOOK = "event_hook";
    public static final String BEAN_APP_EVENT_SPIRIT = "app_event_spirit";
    public static final String BEAN_SESSION_EVENT_SPIRIT = "event_spirit";
    public static final String BEAN_GUEST_EVENT_SPIRIT = "guest_event_spirit";
    public static final String BEAN_APP_MODEL = "app_model";
    public static final String BEAN_SESSION_MODEL = "session_model";
    public static final String BEAN_MEDIA_PATH_MODEL = "media_path_model";
    public static final String BEAN_SESSION_USER_MODEL = "user_model";
    public static final String BEAN_SESSION_SYNC_MODEL = "session_sync_model";
    public static final String BEAN_SESSION_WEBSOCKET = "web_socket";
    public static final String BEAN_SESSION_SYNC_SPIRIT = "sync_spirit";
    public static final String BEAN_SESSION_CONSISTENCE_MODEL = "session_consistence_model";
    public static final String BEAN_SESSION_RECOMMEND_MODEL = "session_recommend_model";
    public static final String BEAN_SESSION_MEDIA_MODEL = "session_media_model";
    public static final String BEAN_SESSION_DEVICE_MEDIA_MODEL = "session_device_media_model";
    public static final String BEAN_GUEST_SYNC_MODEL = "guest_sync_model";
    public static final String BEAN_GUEST_MODEL = "guest_model";
    public static final String BEAN_GUEST_SYNC_MANAGER = "guest_sync_manager";
    public static final String BEAN_GUEST_DEVICE_MEDIA_MODEL = "guest_device_media_model";

    public static final String BEAN_SESSION_MEDIA_SLIMER = "media_slimer";
    public static final String BEAN_SESSION_LOCATION_REPORTER = "session_location_reporter";
    public static final String BEAN_API = "api";
    public static final String BEAN_IMAGE_MONITOR = "image_monitor";
    public static final String BEAN_SESSION_MEDIA_CARD_MANAGER = "session_media_card_manager";
    public static final String BEAN_GUEST_TAG_MODEL = "guest_tag_model";
    public static final String BEAN_SESSION_TAG_MODEL = "session_tag_model";
    public static final String BEAN_SCHEMA_KIT = "schema_kit";
    public static final String BEAN_TRACE_KIT = "trace_kit";
    public static final String BEAN_PREVIEW_KIT = "preview_kit";
    public static final String BEAN_ACTIVITY_MONITOR = "activity_monitor";
    public static final String BEAN_NETWORK_MONITOR = "network_monitor";
    public static final String BEAN_LIFECYCLE_MONITOR = "lifecycle_monitor";
    public static final String BEAN_POWER_MONITOR = "power_monitor";
    public static final String BEAN_SESSION_MIGRATION_MODEL = "session_migration_model";
    public static final String BEAN_SESSION_LIB_MODEL = "session_lib_model";
    public static final String BEAN_GUEST_LIB_MODEL = "guest_lib_model";
    public static final String BEAN_PREVIEW_THREAD_POOL_SPIRIT = "preview_thread_pool_spirit";
    public static final String BEAN_UPDATE_MODEL = "update_model";
    public static final String BEAN_SESSION_SEARCH_MODEL = "session_search_model";
    public static final String BEAN_SESSION_STORY_MODEL = "session_story_model";
    public static final String BEAN_SHARE_BUCKET = "share_bucket";
    public static final String BEAN_SESSION_STREAM_MODEL = "session_stream_model";
    public static final String BEAN_JOURNAL_MODEL = "journal_model";
    public static final String BEAN_DOWNLOAD_KIT = "download_kit";
    public static final String BEAN_SPLASH_MEDIA_MODEL = "splash_media_model";
    public static final String BEAN_GUEST_DATA_LOADER = "guest_data_loader";
    public static final String BEAN_SESSION_DATA_LOADER = "session_data_loader";

    public static final String BEAN_WEIXIN_KIT = "weixin_kit";
    public static final String BEAN_KEEP_ALIVE_KIT = "keep_alive_kit";

    public static final String BEAN_CONTACT_MODEL = "contact_model";
    public static final String BEAN_SESSION_REDDOT_SPIRIT = "reddot_spirit";

    public static final String BEAN_PROMOTION_MODEL = "promotion_model";
    public static final String BEAN_GIONEE_DB = "gionee_db";
    public static final String BEAN_GIONEE_PRIVACY_MODEL = "gionee_privacy_model";
    public static final String BEAN_NOTIFY_SPIRIT = "notify_spirit";
    public static final String BEAN_PUSH_SPIRIT = "push_spirit";

    /**
     * One registry per BeanScope value. Each mutator picks which one it uses in its switch.
     */
    private BeanRegistry deviceBeanRegistry = new BeanRegistry();
    private BeanRegistry appBeanRegistry = new BeanRegistry();
    private BeanRegistry sessionBeanRegistry = new BeanRegistry();
    private BeanRegistry guestBeanRegistry = new BeanRegistry();

    private BeanManager() {
    }

    /**
     * opt checks the scopes in this same order.
     */
    public enum BeanScope {
        Device,
        App,
        Session,
        Guest,
    }

    @UiThread
    public synchronized void inject(BeanScope scope, String key, Bean bean) {
        Preconditions.checkOnMainThread();
        switch (scope) {
            case Device:
                deviceBeanRegistry.put(key, bean);
                break;
            case App:
                appBeanRegistry.put(key, bean);
                break;
            case Session:
                sessionBeanRegistry.put(key, bean);
                break;
            case Guest:
                guestBeanRegistry.put(key, bean);
                break;
            default:
                throw new IllegalArgumentException("Unknown scope for bean: " + scope + ", "
                        + key);
        }
    }

    @UiThread
    public synchronized void replace(BeanScope scope, String key, Bean bean) {
        Preconditions.checkOnMainThread();
        switch (scope) {
            case Device:
                deviceBeanRegistry.replace(key, bean);
                break;
            case App:
                appBeanRegistry.replace(key, bean);
                break;
            case Session:
                sessionBeanRegistry.replace(key, bean);
                break;
            case Guest:
                guestBeanRegistry.replace(key, bean);
                break;
            default:
                throw new IllegalArgumentException("Unknown scope for bean: " + scope + ", "
                        + key);
        }
    }

    @UiThread
    public synchronized void removeAll(BeanScope scope) {
        Preconditions.checkOnMainThread();
        // The exception is never thrown. It is created only to capture the current call stack, and
        // it is logged before clearing so the entry exists even if clear fails.
        appendStackTrace(new RuntimeException("remove beans"));
        switch (scope) {
            case Device:
                deviceBeanRegistry.clear();
                break;
            case App:
                appBeanRegistry.clear();
                break;
            case Session:
                sessionBeanRegistry.clear();
                break;
            case Guest:
                guestBeanRegistry.clear();
                break;
            default:
                throw new IllegalArgumentException("Unknown scope for bean: " + scope);
        }
    }

    /**
     * Same lookup as opt, but a missing key is an error. The message lists the thread name, the
     * App, Session and Guest registry sizes (not Device) and the removal log.
     */
    public synchronized <T extends Bean> T get(String key) {
        // T is inferred at the call site and not checked here. A bean of another type fails with
        // ClassCastException where the caller assigns the result.
        T bean = opt(key);
        if (bean != null) {
            return bean;
        }
        throw new IllegalStateException("bean " + key + " not exist" + "\n" +
                "thread name = " + Thread.currentThread().getName() + "\n" +
                "appBeanRegistry size: " + appBeanRegistry.size() + "\n" +
                "sessionBeanRegistry size: " + sessionBeanRegistry.size() + "\n" +
                "guestBeanRegistry size: " + guestBeanRegistry.size() + "\n" +
                "remove bean backtrace: " + removeBeanBackStackForLocationBug);
    }

    /**
     * Returns null when no registry contains the key.
     */
    public synchronized <T extends Bean> T opt(String key) {
        // contains and get run under this object's lock, so no other synchronized method of this
        // manager can remove the key between the two calls.
        if (deviceBeanRegistry.contains(key)) {
            return deviceBeanRegistry.get(key);
        }
        if (appBeanRegistry.contains(key)) {
            return appBeanRegistry.get(key);
        }
        if (sessionBeanRegistry.contains(key)) {
            return sessionBeanRegistry.get(key);
        }
        if (guestBeanRegistry.contains(key)) {
            return guestBeanRegistry.get(key);
        }
        return null;
    }

    /**
     * Adds the given throwable's frames to the log inside "[ ]", with a blank line after each
     * frame. Unlike the other methods, this one is not synchronized.
     */
    public void appendStackTrace(Throwable e) {
        StringBuilder sb = new StringBuilder(removeBeanBackStackForLocationBug);
        sb.append("\n [ ");
        for (StackTraceElement stackTraceElement : e.getStackTrace()) {
            sb.append(stackTraceElement.toString()).append("\n\n");
        }
        sb.append(" ] ");
        removeBeanBackStackForLocationBug = sb.toString();
    }

    public void appendTraceBugDetail(String msg) {
        // Adds the message on a new line as "[ trace info: msg ]", after any earlier trace text.
        removeBeanBackStackForLocationBug = removeBeanBackStackForLocationBug + "\n" + "[ trace info:  " + msg + " ] ";
    }
}
