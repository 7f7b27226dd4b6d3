/*
 * A device id is kept in AppModel and backed up to a file on external storage. getDeviceIdBlocked
 * uses the model's id when present and writes the backup only if no backup file exists yet.
 * Otherwise it restores the id from the file into the model. It is synchronized, so concurrent
 * callers run one at a time. syncDeviceId runs it on an io thread and discards the result.
 */
package com.ss.android.bling.utils;

import android.text.TextUtils;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import rx.Observable;
import rx.schedulers.Schedulers;

import solid.rx.EmptySubscriber;
import solid.util.FileUtils;

public class DeviceIdGenerator {
  private static final String DEVICE_ID_FILE_NAME = ".deviceId";

  public static void syncDeviceId() {
    Observable.fromCallable(() -> DeviceIdGenerator.getDeviceIdBlocked())
        .subscribeOn(Schedulers.io())
        .subscribe(new EmptySubscriber<>());
  }

  public static synchronized String getDeviceIdBlocked() {
    AppModel model = (AppModel) BeanManager.getInstance().get("app_model");
    String deviceId = model.getStringProperty(AppModel.Property.DeviceId);
    // With no id in the model, the file is tried. If it yields nothing, the model is left
    // unchanged and null or an empty string is returned.
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = getDeviceIdFromSdcard();
      if (!TextUtils.isEmpty(deviceId)) {
        model.setStringProperty(AppModel.Property.DeviceId, deviceId);
      }
    } else {
      // overWrite is false here, so an existing backup is kept even if it differs from the model's
      // id.
      saveDeviceId2Sdcard(deviceId, false);
    }
    return deviceId;
  }

  /**
   * 拷贝device  id  到sdcard
   *
   * @param overWrite 是否覆盖保存过的数据
   */
  public static void saveDeviceId2Sdcard(String deviceId, boolean overWrite) {
    // Empty or null ids are never written.
    if (!TextUtils.isEmpty(deviceId)) {

      File lorriren = new File(solid.util.PathUtils.SD_LORRIREN);
      if (!lorriren.exists()) {
        lorriren.mkdirs();
      }
      File idFile = new File(lorriren, DEVICE_ID_FILE_NAME);
      if (idFile.exists()) {
        // With overWrite the old file is deleted and then rewritten. Without it, an existing file
        // wins and nothing is written.
        if (overWrite) {
          idFile.delete();
        } else {
          return;
        }
      }
      FileUtils.saveFile(deviceId, idFile);
    }
  }

  /**
   * sdcard里面的备份id
   */
  private static String getDeviceIdFromSdcard() {
    File idFile = new File(solid.util.PathUtils.SD_LORRIREN, DEVICE_ID_FILE_NAME);
    if (idFile.exists()) {
      try {
        // If the file vanishes between the exists check and opening it, the exception is printed
        // and null is returned.
        return FileUtils.read(new FileInputStream(idFile));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}
