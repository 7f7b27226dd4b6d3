/*
 * Builds a snapshot of device and install properties for analytics on each call: external storage
 * totals, channel, version code, device id and whether a device id exists. It returns null when
 * the "app_model" bean is absent, so callers must handle a missing result.
 */
package com.ss.android.bling.analytics.entities;

import android.text.TextUtils;

import lorriren.analytics.framework.entities.UserProperty;
import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;
import lorriren.presentation.BuildConfig;
import lorriren.presentation.Constants;

import rx.functions.Func0;

import solid.util.OsUtils;

public class UserPropertyGenerator implements Func0<UserProperty> {
    private static final String SWITCH_OFF = "off";
    private static final String SWITCH_ON = "on";
    private static final String KEEPHQ_ON = "keephqOn";
    private static final String KEEPHQ_OFF = "keephqOff";
    private static final long GB_IN_BYTES = 1024 * 1024 * 1024L;

    @Override public UserProperty call() {
        AppModel appModel = BeanManager.getInstance().opt("app_model");
        if (appModel == null) {
            return null;
        }

        UserProperty userProperty = new UserProperty();
        long deviceStorage = OsUtils.getExternalTotalSize();
        long freeDeviceStorage = OsUtils.getExternalAvailableSize();
        String deviceId = appModel.getStringProperty(AppModel.Property.DeviceId);

        // Sizes are whole gigabytes by integer division, rounding down. storageUsed is divided
        // after subtracting bytes, so 15.5 GB total and 2.7 GB free give 15, 2 and 12, not 13.
        userProperty.put("deviceStorage", deviceStorage / GB_IN_BYTES)
            .put("freeDeviceStorage", freeDeviceStorage / GB_IN_BYTES)
            .put("storageUsed", (deviceStorage - freeDeviceStorage) / GB_IN_BYTES)
            .put("channel", Constants.channel)
            .put("versionCode", BuildConfig.VERSION_CODE)
            .put("deviceId", deviceId)
            .put("activated", getSwitchState(!TextUtils.isEmpty(deviceId)));

        return userProperty;
    }

    private static String getSwitchState(boolean active) {
        return active ? SWITCH_ON : SWITCH_OFF;
    }

    private static String getOptimizerState(boolean autoKeepHQ, boolean keepHQActive) {
        if (autoKeepHQ) {
            return keepHQActive ? KEEPHQ_ON : KEEPHQ_OFF;
        } else {
            return SWITCH_OFF;
        }
    }
}
