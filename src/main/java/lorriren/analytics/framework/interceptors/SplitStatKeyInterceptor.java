/*
 * Before an event is written, splits a colon-joined value into a key and a material property. The
 * stat key property is tried first; the push key property is tried only when the stat key is
 * missing or is not a string.
 */
package lorriren.analytics.framework.interceptors;

import lorriren.analytics.framework.entities.LogConst;
import lorriren.analytics.framework.entities.Property;
import lorriren.analytics.framework.platforms.AbsAnalytics;

public class SplitStatKeyInterceptor implements AnalyticInterceptor {

    @Override
    public void beforeWrite(Class<? extends AbsAnalytics>[] platforms, String eventName, Property eventProperty) {
        // 将statKey或者pushKey里面的打点值，拆分成statKey和material两个属性，例如：
        // statKey：Home:Share  -->  statKey: Home, material: Share
        if (eventProperty != null) {
            if (!trySplit(eventProperty, LogConst.Properties.STAT_KEY)) {
                trySplit(eventProperty, LogConst.Properties.PUSH_KEY);
            }
        }
    }

    /**
     * Returns false only when the property is missing or is not a String. A string without a
     * usable colon still returns true, so the push key is not tried for it.
     */
    private static boolean trySplit(Property eventProperty, String propertyKey) {
        boolean result = true;
        Object originKeyObj = eventProperty.get(propertyKey);
        if (originKeyObj instanceof String) {
            String originKey = (String) originKeyObj;
            int index = originKey.indexOf(':');
            // Splits at the first colon, and a trailing colon leaves the value unchanged. A
            // leading colon gives an empty key: ":Share" becomes key "" and material "Share".
            if (index >= 0 && index != originKey.length() - 1) {
                String splitKey = originKey.substring(0, index);
                String material = originKey.substring(index + 1, originKey.length());
                eventProperty.put(propertyKey, splitKey);
                eventProperty.put(LogConst.Properties.MATERIAL, material);
            }
        } else {
            result = false;
        }

        return result;
    }
}
