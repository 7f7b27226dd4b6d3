/*
 * Stores the latest app update info and publishes each change to subscribers. It also offers a
 * manual update check against the application API that emits the response data once.
 */
package com.ss.android.bling.beans.upgrade;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import lorriren.model.api.internal.ApplicationApi;
import lorriren.model.api.response.NUpdateResponse;
import lorriren.model.api.response.UpdateResponse;
import lorriren.model.data.AppUpdateInfo;
import lorriren.model.util.RetrofitHelper;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import solid.infrastructure.AbsBean;

public final class UpdateModel extends AbsBean {

  private final ApplicationApi applicationApi;
  /**
   * A PublishSubject passes on only values set after a subscriber joins, so the current value has
   * to be read through getAppUpdateInfo.
   */
  private PublishSubject<AppUpdateInfo> updateEvent = PublishSubject.create();
  private AppUpdateInfo appUpdateInfo;

  public UpdateModel(@NonNull ApplicationApi appApi) {
    this.applicationApi = appApi;
  }

  public Observable<UpdateResponse> manualCheckUpdate() {
    // The blocking API call runs on the io scheduler. Any exception is swallowed, so subscribers
    // always get exactly one item, which is null on failure, and then completion.
    return Observable.<UpdateResponse>create(subscriber -> {
      NUpdateResponse response = null;
      try {
        response = RetrofitHelper.execute(applicationApi.update());
      } catch (Exception e) {
        e.printStackTrace();
      }

      subscriber.onNext(response == null ? null : response.data);
      subscriber.onCompleted();
    }).subscribeOn(Schedulers.io());
  }

  public synchronized Observable<AppUpdateInfo> updateInfoEvent() {
    return updateEvent;
  }

  @Nullable public synchronized AppUpdateInfo getAppUpdateInfo() {
    return appUpdateInfo;
  }

  public synchronized void setAppUpdateInfo(@Nullable AppUpdateInfo appUpdateInfo) {
    this.appUpdateInfo = appUpdateInfo;
    // A null value is emitted as well, so subscribers also see the stored info being cleared.
    updateEvent.onNext(this.appUpdateInfo);
  }
}
