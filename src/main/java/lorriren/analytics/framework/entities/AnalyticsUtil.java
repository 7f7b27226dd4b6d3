/*
 * Helpers that build a Property from parallel key and value data.
 */
package lorriren.analytics.framework.entities;

public final class AnalyticsUtil {

    private AnalyticsUtil() {
    }

    /**
     * Splits alternating key and value arguments into two arrays. For example, with mismatch
     * allowed, ("a", 1, "b") has size 3, so each array has length 1 and the trailing "b" is
     * dropped. A non-String in an even position throws ClassCastException.
     */
    public static Property buildProperty(boolean allowMismatch, Object... keysValues) throws IllegalArgumentException {
        if (keysValues == null || keysValues.length == 0) {
            return null;
        }
        int size = keysValues.length;
        if (!allowMismatch && size % 2 != 0) {
            throw new IllegalArgumentException("You must use key and value match");
        }
        String[] keys = new String[size / 2];
        Object[] values = new Object[keys.length];
        for (int i = 0; i < keys.length + values.length; i++) {
            if (i % 2 == 0) {
                keys[i / 2] = (String) keysValues[i];
            } else {
                values[i / 2] = keysValues[i];
            }
        }
        return buildProperty(keys, values, allowMismatch);
    }

    public static Property buildProperty(String[] keys, Object[] values, boolean allowMismatch)
            throws IllegalArgumentException {
        // Null arrays count as length zero. Missing values become "" via safeGet, so keys
        // ["a","b"] with values [1] give {a=1, b=""}. No keys yields null.
        int keysSize = keys == null ? 0 : keys.length;
        int valuesSize = values == null ? 0 : values.length;
        if (!allowMismatch && keysSize != valuesSize) {
            throw new IllegalArgumentException("keysLength and valuesLength mismatch");
        }

        Property property = null;

        if (keysSize != 0) {
            property = new Property();
            for (int i = 0; i < keysSize; i++) {
                property.put(keys[i], safeGet(values, i));
            }
        }

        return property;
    }

    @SafeVarargs
    public static <T> T[] toArray(T... args) {
        // Returns the varargs array itself rather than a copy.
        return args;
    }

    private static Object safeGet(Object[] values, int index) {
        return values == null || values.length <= index ? "" : values[index];
    }

}
