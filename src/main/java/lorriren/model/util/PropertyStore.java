/*
 * Reads and writes typed settings through an in-memory map that sits in front of
 * SharedPreferences. On its first miss, a getter fills the map from preferences if the property is
 * persisted, or from its default if not; later reads come from the map. Setters update the map
 * first, then save persisted properties with an asynchronous apply. The map is keyed only by
 * property key, so all properties sharing a key must share a type.
 */
package lorriren.model.util;

import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import solid.util.Preconditions;

public class PropertyStore {

    private SharedPreferences pref;
    /**
     * A null entry counts as a miss, so a property whose value is null is looked up again on every
     * read.
     */
    private ArrayMap<String, Object> cachePropertyMap = new ArrayMap<String, Object>();

    public PropertyStore(SharedPreferences pref) {
        this.pref = pref;
    }

    public boolean getBooleanProperty(IProperty property) {
        // Precondition: the property type must match the getter, and defValue must be a non-null
        // Boolean, because the result is unboxed.
        Preconditions.checkArgument(property.type() == PropertyType.Boolean);
        Boolean value = (Boolean) cachePropertyMap.get(property.key());
        if (value == null) {
            if (property.supportPersist()) {
                // Preferences are read only on a miss, so this store does not see later changes
                // that other writers make to the same preferences.
                value = pref.getBoolean(property.key(), (Boolean) property.defValue());
            } else {
                value = (Boolean) property.defValue();
            }
            cachePropertyMap.put(property.key(), value);
        }
        return value;
    }

    public void setBooleanProperty(IProperty property, boolean flag) {
        Preconditions.checkArgument(property.type() == PropertyType.Boolean);

        cachePropertyMap.put(property.key(), flag ? Boolean.TRUE : Boolean.FALSE);
        if (property.supportPersist()) {
            pref.edit().putBoolean(property.key(), flag).apply();
        }
    }

    public int getIntProperty(IProperty property) {
        Preconditions.checkArgument(property.type() == PropertyType.Integer);
        Integer value = (Integer) cachePropertyMap.get(property.key());
        if (value == null) {
            if (property.supportPersist()) {
                // defValue must be a boxed Integer exactly, and a Long property needs 0L rather
                // than 0; otherwise the cast fails.
                value = pref.getInt(property.key(), (Integer) property.defValue());
            } else {
                value = (Integer) property.defValue();
            }
            cachePropertyMap.put(property.key(), value);
        }
        return value.intValue();
    }

    public void setIntProperty(IProperty property, int val) {
        Preconditions.checkArgument(property.type() == PropertyType.Integer);

        cachePropertyMap.put(property.key(), val);
        if (property.supportPersist()) {
            pref.edit().putInt(property.key(), val).apply();
        }
    }

    public long getLongProperty(IProperty property) {
        Preconditions.checkArgument(property.type() == PropertyType.Long);
        Long value = (Long) cachePropertyMap.get(property.key());
        if (value == null) {
            if (property.supportPersist()) {
                value = pref.getLong(property.key(), (Long) property.defValue());
            } else {
                value = (Long) property.defValue();
            }
            cachePropertyMap.put(property.key(), value);
        }
        return value.longValue();
    }

    public void setLongProperty(IProperty property, long val) {
        Preconditions.checkArgument(property.type() == PropertyType.Long);

        cachePropertyMap.put(property.key(), val);
        if (property.supportPersist()) {
            pref.edit().putLong(property.key(), val).apply();
        }
    }

    public String getStringProperty(IProperty property) {
        Preconditions.checkArgument(property.type() == PropertyType.String);

        String value = (String) cachePropertyMap.get(property.key());
        if (value == null) {
            if (property.supportPersist()) {
                value = pref.getString(property.key(), (String) property.defValue());
            } else {
                value = (String) property.defValue();
            }
            cachePropertyMap.put(property.key(), value);
        }
        return value;
    }

    public void setStringProperty(IProperty property, String val) {
        Preconditions.checkArgument(property.type() == PropertyType.String);
        cachePropertyMap.put(property.key(), val);
        if (property.supportPersist()) {
            pref.edit().putString(property.key(), val).apply();
        }
    }

    /**
     * Does no type check. defValue must be the serialized String form, and stringer turns the
     * stored or default string into the object that gets cached.
     */
    public <T> T getObjectProperty(IProperty property, Stringer<T> stringer) {
        T value = (T) cachePropertyMap.get(property.key());
        if (value == null) {
            if (property.supportPersist()) {
                value = stringer.readFromString(pref.getString(property.key(), (String) property.defValue()));
            } else {
                value = stringer.readFromString((String) property.defValue());
            }
            cachePropertyMap.put(property.key(), value);
        }

        return value;
    }

    public <T> void setObjectProperty(IProperty property, T value, Stringer<T> stringer) {
        // The object itself is cached, so mutating it later also changes what getObjectProperty
        // returns. Only the persisted copy goes through stringer.
        cachePropertyMap.put(property.key(), value);
        if (property.supportPersist()) {
            pref.edit().putString(property.key(), stringer.writeToString(value)).apply();
        }
    }

    public enum PropertyType {
        Boolean,
        Integer,
        Long,
        String,
        Templates
    }

    /**
     * Describes one setting: its value type, its preference key, its default in that type's boxed
     * form, and whether it is saved to preferences or kept only in memory.
     */
    public interface IProperty {
        PropertyType type();

        String key();

        Object defValue();

        boolean supportPersist();
    }

    public interface Stringer<T> {
        String writeToString(T object);

        T readFromString(String string);
    }
}
