/*
 * Runs the in-app upgrade flow: an upgrade prompt, then a progress dialog while the new APK
 * downloads, then handing the file to the installer. showDownLoadAndInstall chains the two dialog
 * Observables, each subscribed on the main thread and emitting a single item before completing. A
 * forced update offers only a confirm button and cannot be cancelled; an optional update can be
 * declined. downloadUpgradeApk instead starts a download through the DownloadKit bean with no
 * dialog and empty callbacks.
 */
package com.ss.android.bling.beans.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.ss.android.bling.App;
import com.ss.android.bling.R;
import com.ss.android.bling.download.DownloadKit;
import com.ss.android.bling.download.FileDownloadManager;
import com.ss.android.bling.ui.widget.dialogs.ConfirmDialog;
import com.ss.android.bling.ui.widget.dialogs.TipDialog;

import lorriren.model.data.AppUpdateInfo;
import lorriren.model.util.CommonUtils;
import lorriren.presentation.BeanManager;
import lorriren.presentation.util.HttpUtils;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import solid.download.DownloadTask;
import solid.download.DownloadTaskListener;
import solid.rx.IgnoreErrorSubscriber;
import solid.util.DialogUtils;

public class UpdateUIHelper {

  public void showDownLoadAndInstall(final Activity activity, @NonNull final AppUpdateInfo updateInfo) {
    showUpgradeDialog(activity, updateInfo).observeOn(AndroidSchedulers.mainThread()).subscribe(new IgnoreErrorSubscriber<Boolean>() {
      @Override public void onNext(Boolean confirmed) {
        // If the prompt is declined, the flow ends and nothing is downloaded.
        if (confirmed) {
          showDownloadingDialog(activity, updateInfo).subscribe(new IgnoreErrorSubscriber<File>() {
            @Override public void onNext(File apkFile) {
              // A null file means errorDownload fired, so a toast is shown instead of starting the
              // install.
              if (apkFile != null) {
                CommonUtils.installApk(activity, apkFile);
              } else {
                Toast.makeText(activity, R.string.sync_toast_didNotDownload_title,
                    Toast.LENGTH_SHORT).show();
              }
            }
          });
        }
      }
    });
  }


  public Observable<Boolean> showUpgradeDialog(final Activity activity, @NonNull final AppUpdateInfo updateInfo) {
    return Observable.<Boolean>create(subscriber -> {
      // A forced update uses a single-button TipDialog whose only outcome is true.
      if (updateInfo.isForce()) {
        TipDialog dialog = new TipDialog(activity);
        dialog.setImage(R.drawable.img_update)
            .setEPTitle(updateInfo.title)
            .setDescription1(updateInfo.desc1)
            .setPositiveText(R.string.settings_alert_willUpgrade_primaryButton).setCallback(view -> {
              DialogUtils.safeDismiss(dialog);
              subscriber.onNext(true);
              subscriber.onCompleted();
            });
        // Back and outside touches are both disabled, so confirming is the only way past a forced
        // update.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
      } else {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setImage(R.drawable.img_update)
              .setEPTitle(updateInfo.title)
              .setDescription1(updateInfo.desc1)
              .setPositiveText(R.string.settings_alert_willUpgrade_primaryButton)
              .setNegativeText(R.string.settings_alert_willUpgrade_secondaryButton)
              .setCallback(new ConfirmDialog.ButtonCallback() {
                // Both buttons dismiss the dialog before emitting: the negative button emits false
                // and the positive one emits true.
                @Override public void onNegative(View view) {
                  DialogUtils.safeDismiss(dialog);
                  subscriber.onNext(false);
                  subscriber.onCompleted();
                }
                @Override public void onPositive(View view) {
                  DialogUtils.safeDismiss(dialog);
                  subscriber.onNext(true);
                  subscriber.onCompleted();
                }
              });
        // Unlike the forced case, this dialog can be closed with back or an outside touch.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
      }
    }).subscribeOn(AndroidSchedulers.mainThread());
  }

  public Observable<File> showDownloadingDialog(final Activity activity, @NonNull final AppUpdateInfo updateInfo) {
    return Observable.<File>create(subscriber -> {
      // The dialog is built now but only shown when the download manager calls preDownload.
      final ProgressDialog progressDialog = new ProgressDialog(activity);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setIndeterminate(false);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setCancelable(false);
      // The bar is filled from getDownloadPercent, so its maximum is 100.
      progressDialog.setMax(100);
      FileDownloadManager fileDownloadManager =
          FileDownloadManager.getInstance(activity.getApplicationContext());
      // The APK is saved in the external cache directory, under the file name taken from appLink.
      String dir = CommonUtils.getExternalCachePath(activity);
      String fileName = CommonUtils.extractFileName(updateInfo.appLink);

      fileDownloadManager.putTask(HttpUtils.provideMediaImageHttpClient(), updateInfo.appLink, dir,
          fileName, new DownloadTaskListener() {
            @Override public void updateProcess(DownloadTask task) {
              progressDialog.setProgress(task.getDownloadPercent());
            }

            // Emitting the file and completing lets showDownLoadAndInstall pass it to the
            // installer.
            @Override public void finishDownload(DownloadTask task, File file) {
              DialogUtils.safeDismiss(progressDialog);

              subscriber.onNext(file);
              subscriber.onCompleted();
            }

            @Override public void preDownload() {
              progressDialog.show();
            }

            @Override
            public void errorDownload(int error) {
              // Errors become a null item rather than onError, so the caller's onNext still runs
              // and can show the toast.
              DialogUtils.safeDismiss(progressDialog);
              subscriber.onNext(null);
              subscriber.onCompleted();
            }
          }
          , false);
    }).subscribeOn(AndroidSchedulers.mainThread());
  }

  public void downloadUpgradeApk(final Activity activity, final AppUpdateInfo updateInfo) {

    // This path uses the DownloadKit bean and the application's cache path, and shows no dialog.
    DownloadKit downloadKit = BeanManager.getInstance().get("download_kit");
    String dir = CommonUtils.getExternalCachePath(App.getInstance());
    String fileName = CommonUtils.extractFileName(updateInfo.appLink);
    downloadKit.downloadApk(updateInfo.appLink, dir, fileName, new DownloadTaskListener() {
      // No progress is shown for this download.
      @Override public void updateProcess(DownloadTask task) {

      }

      @Override public void finishDownload(DownloadTask task, File file) {
        // ApkTask has already handed the checked package to the installer.
      }

      @Override public void preDownload() {

      }

      // The error code is not passed anywhere from this listener.
      @Override
      public void errorDownload(int error) {

      }
    });
  }
}
