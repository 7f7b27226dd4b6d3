package com.ss.android.bling.beans;

import com.ss.android.bling.App;
import com.ss.android.bling.api.ApiUtils;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import solid.infrastructure.AbsBean;
import solid.rx.EventConnector;

/**
 *  负责APP与前后台相关事件的处理
 */
public class AppEventSpirit extends AbsBean {

    private EventConnector eventConnector = new EventConnector();

    /**
     * Both beans are looked up when the object is built, so they must already be registered under
     * these names.
     */
    private final ActivityMonitor activityMonitor
            = BeanManager.getInstance().get("activity_monitor");

    private final AppModel appModel = BeanManager.getInstance().get("app_model");

    @Override
    public void onCreate() {
        // OPEN and FG reach the handler at once (on a cold start FG follows OPEN within
        // milliseconds, and FG must set the session time before the session's first events); BG
        // and EXIT wait 1000 ms and are dropped when another event follows, so a quick BG then FG
        // sends only FG.
        eventConnector.connect(activityMonitor.appEvent().debounce(event -> event == ActivityMonitor.APP_UI_EVENT_OPEN
                || event == ActivityMonitor.APP_UI_EVENT_FG ? Observable.<Long>empty()
                : Observable.timer(1000, TimeUnit.MILLISECONDS)), provideAppUiEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery so the handler does not run after the bean is destroyed.
        eventConnector.clear();
    }

    private Action1<? super Integer> provideAppUiEvent() {
        return this::handleAppUiEvent;
    }

    void handleAppUiEvent(Integer uiEvent) {
        // Unboxes the value, so a null event would throw NullPointerException.
        switch (uiEvent) {
            case ActivityMonitor.APP_UI_EVENT_OPEN:
                ApiUtils.appActivationIfNeeded(App.getInstance());
                break;

            case ActivityMonitor.APP_UI_EVENT_EXIT:
                break;

            case ActivityMonitor.APP_UI_EVENT_FG:
                // The time is recorded before the settings refresh starts.
                appModel.setLongProperty(AppModel.Property.EnterForegroundTime, System.currentTimeMillis());
                ApiUtils.refreshSettings(App.getInstance());
                ApiUtils.refreshTemplates();
                break;

            case ActivityMonitor.APP_UI_EVENT_BG:
                appModel.setLongProperty(AppModel.Property.LastAppBgTime, System.currentTimeMillis());
                break;
        }
    }
}
