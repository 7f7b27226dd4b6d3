/*
 * Gives the UI access to UpdateModel through a one-time read of the stored update info and a
 * stream of later changes, both delivered on the main thread. It also uses a persisted AppModel
 * flag that decides whether the update dialog may still be shown.
 */
package com.ss.android.bling.beans.upgrade;

import android.text.TextUtils;

import lorriren.model.AppModel;
import lorriren.model.data.AppUpdateInfo;
import lorriren.presentation.BeanManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import solid.rx.ObservableUtils;

public class UpdatePresenter {

  private final UpdateModel updateModel;
  private final AppModel appModel;

  public UpdatePresenter() {
    appModel = BeanManager.getInstance().get("app_model");
    // Both beans are fetched once, when the presenter is constructed.
    updateModel = BeanManager.getInstance().get("update_model");
  }

  public Observable<AppUpdateInfo> loadAppUpdateInfo() {
    return ObservableUtils.fromFunc(new Func0<AppUpdateInfo>() {
      @Override public AppUpdateInfo call() {
        return updateModel.getAppUpdateInfo();
      }
    }).subscribeOn(ObservableUtils.loadScheduler()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * True only when info exists, it has a non-empty appLink to download, and ShowUpdateDialog is
   * still set; markUpdateDialogShowed clears that flag.
   */
  public boolean needShowUpdateDialog(AppUpdateInfo updateInfo) {
    return (updateInfo != null && !TextUtils.isEmpty(updateInfo.appLink)
        && appModel.getBooleanProperty(AppModel.Property.ShowUpdateDialog));
  }

  public void markUpdateDialogShowed() {
    appModel.setBooleanProperty(AppModel.Property.ShowUpdateDialog, false);
  }

  public Observable<AppUpdateInfo> appUpdateEvent() {
    // subscribeOn does not move a subject's emissions, so items start on whichever thread calls
    // setAppUpdateInfo before observeOn moves them to the main thread.
    return updateModel.updateInfoEvent().subscribeOn(Schedulers.io()).observeOn(
        AndroidSchedulers.mainThread());
  }
}
