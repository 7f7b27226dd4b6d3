/*
 * Keeps app-wide settings in a private SharedPreferences file named "settings", read and written
 * through a PropertyStore keyed by the Property enum. Each setter writes through the store and
 * then emits the changed Property on propertyChangedEvent, so subscribers learn which key changed
 * only after the write. Every accessor is synchronized on the instance, so a write and its
 * notification are never interleaved with another get or set on this object. Custom properties go
 * through a caller-supplied Stringer that turns values into stored form and back.
 */
package lorriren.model;

import android.content.Context;
import android.content.SharedPreferences;

import lorriren.model.util.PropertyStore;

import rx.subjects.PublishSubject;

import solid.infrastructure.AbsSingletonBean;

public final class AppModel extends AbsSingletonBean {

    private static final String VERSION = "_version_";
    private static final String APP_VERSION = "_app_version_";
    public static final int TAG_SORT_TYPE_COUNT = 2;
    public static final int TAG_SORT_TYPE_LATEST = 1;

    private static final String PREF_NAME = "settings";
    private SharedPreferences pref;
    private PropertyStore propertyStore;
    private PublishSubject<Void> clusterThresholdChangeEvent = PublishSubject.create();
    /**
     * A PublishSubject replays nothing, so a subscriber sees only changes made after it
     * subscribes. Its observers run on the setter's thread while the lock is held, unless they
     * switch schedulers.
     */
    private PublishSubject<Property> propertyChangedEvent = PublishSubject.create();

    public AppModel(Context appContext, int version) {
        this.pref = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.propertyStore = new PropertyStore(this.pref);
    }

    /**
     * Each constant bundles the preference key, the value type PropertyStore works with, a default
     * value and a supportPersist flag, all exposed to the store through IProperty.
     */
    public enum Property implements PropertyStore.IProperty {
        Channel("channel", PropertyStore.PropertyType.String, "", true),
        NextJournalSendAvailableTime("next_journal_send_available_time", PropertyStore.PropertyType.Long, 0L, true),
        LatestJournalSendTime("latest_journal_send_time", PropertyStore.PropertyType.Long, 0L, true),
        EnterForegroundTime("app.enter_foreground_time", PropertyStore.PropertyType.Long, 0L, false),
        LastAppBgTime("app_last_bg_time", PropertyStore.PropertyType.Long, 0L, true),
        DeviceId("device_new_id", PropertyStore.PropertyType.String, "", true),
        InstallId("install_new_id", PropertyStore.PropertyType.String, "", true),
        ShareUrl("share_url", PropertyStore.PropertyType.String, "", true),
        ShowUpdateDialog("show.update_dialog", PropertyStore.PropertyType.Boolean, true, false),
        /**
         * PushId, PushAlertID and Templates have null as their default rather than an empty string
         * or zero, unlike the other entries.
         */
        PushId("client.push_id", PropertyStore.PropertyType.String, null, true),
        PushAlertID("client.push_alert_id", PropertyStore.PropertyType.String, null, true),
        PushIdLastSyncTime("pushId.last_sync_time", PropertyStore.PropertyType.Long, 0L, true),
        PushChannelLastSyncTime("pushChannel.last_sync_time", PropertyStore.PropertyType.Long, 0L, true),
        Templates("templates", PropertyStore.PropertyType.Templates, null, true);
        
        private final String key;
        private final PropertyStore.PropertyType type;
        private final Object defVal;
        private final boolean supportPersist;

        private Property(String key, PropertyStore.PropertyType type, Object defVal, boolean supportPersist) {
            this.key = key;
            this.type = type;
            this.defVal = defVal;
            this.supportPersist = supportPersist;
        }

        @Override
        public String key() {
            return this.key;
        }

        @Override
        public PropertyStore.PropertyType type() {
            return this.type;
        }

        @Override
        public Object defValue() {
            return this.defVal;
        }

        @Override
        public boolean supportPersist() {
            return this.supportPersist;
        }
    }

    /**
     * Stores -1 under the app-version key; apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    private synchronized void upgradeAppVersion() {
        SharedPreferences.Editor editor = this.pref.edit();
        editor.putInt(APP_VERSION, -1);
        editor.apply();
    }

    public synchronized boolean getBooleanProperty(Property property) {
        return this.propertyStore.getBooleanProperty(property);
    }

    /**
     * The notification follows the store write, so a subscriber that reads the property back on
     * the same thread sees the new value; the lock is reentrant, so that read does not block.
     */
    public synchronized void setBooleanProperty(Property property, boolean val) {
        this.propertyStore.setBooleanProperty(property, val);
        this.propertyChangedEvent.onNext(property);
    }

    public synchronized int getIntProperty(Property property) {
        return this.propertyStore.getIntProperty(property);
    }

    public synchronized void setIntProperty(Property property, int val) {
        this.propertyStore.setIntProperty(property, val);
        this.propertyChangedEvent.onNext(property);
    }

    public synchronized long getLongProperty(Property property) {
        return this.propertyStore.getLongProperty(property);
    }

    public synchronized void setLongProperty(Property property, long val) {
        this.propertyStore.setLongProperty(property, val);
        this.propertyChangedEvent.onNext(property);
    }

    public synchronized String getStringProperty(Property property) {
        return this.propertyStore.getStringProperty(property);
    }

    public synchronized void setStringProperty(Property property, String val) {
        this.propertyStore.setStringProperty(property, val);
        this.propertyChangedEvent.onNext(property);
    }

    /**
     * The value is stored through the given stringer, so reads with getCustomProperty need a
     * stringer that parses the same form back.
     */
    public synchronized <T> void setCustomProperty(Property property, T value, PropertyStore.Stringer<T> stringer) {
        this.propertyStore.setObjectProperty(property, value, stringer);
        this.propertyChangedEvent.onNext(property);
    }

    public synchronized <T> T getCustomProperty(Property property, PropertyStore.Stringer<T> stringer) {
        return this.propertyStore.getObjectProperty(property, stringer);
    }
}
