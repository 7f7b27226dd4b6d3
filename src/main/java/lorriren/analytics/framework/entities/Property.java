/*
 * A mutable map of event properties with chained puts, export to JSON or a map, and a single-label
 * form.
 */
package lorriren.analytics.framework.entities;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Custom属性的参数集合
 */
public class Property {
    public static final String KEY_SINGLE_LABEL = "property_single_label";

    private final Map<String, Object> map;

    public Property() {
        this.map = new HashMap<>();
    }

    public Property put(String key, Object value) {
        // Null keys are dropped silently, while null values are stored.
        if (key != null) {
            map.put(key, value);
        }
        return this;
    }

    public Property putAll(Property property) {
        if (property == null || property.map.isEmpty()) return this;
        map.putAll(property.map);
        return this;
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException where the caller
     * assigns the result.
     */
    public <T> T get(String key) {
        //noinspection unchecked
        return (T) map.get(key);
    }

    /**
     * return a non null object
     * return non null JSONObject
     *
     * @return non null
     */
    @NonNull
    public JSONObject toJSON() {
        // Any throwable from the JSONObject constructor is swallowed and produces an empty object.
        try {
            return new JSONObject(map);
        } catch (Throwable e) {
            return new JSONObject();
        }
    }

    @NonNull
    public Map<String, Object> toMap() {
        // Returns a copy, so edits to the result leave this property unchanged.
        return new HashMap<>(map);
    }

    public boolean isSingleLabel() {
        // This holds only when the label key is the sole entry and its value is a String.
        return map.size() == 1 && (map.get(KEY_SINGLE_LABEL) instanceof String);
    }

    public String getSingleLabel() {
        return isSingleLabel() ? (String) map.get(KEY_SINGLE_LABEL) : null;
    }


    @Override
    public String toString() {
        return map.toString();
    }

    public static Property ofSingleLabel(String label) {
        return new Property().put(KEY_SINGLE_LABEL, label);
    }
}
