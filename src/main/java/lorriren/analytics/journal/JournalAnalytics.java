/*
 * Analytics platform that journals each event into a local database and drives its upload. Calls
 * on the caller's thread are pushed into two subjects, and their subscribers run on the io
 * scheduler. Storage writes and user property updates therefore happen off the caller's thread, in
 * arrival order within each subject. Storage and sender are built on the first create and reused
 * afterwards, while the subjects and subscription are rebuilt on every create. A null item on the
 * events subject stands for a forced upload.
 */
package lorriren.analytics.journal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import lorriren.analytics.framework.entities.Property;
import lorriren.analytics.framework.entities.UserProperty;
import lorriren.analytics.framework.platforms.AbsAnalytics;
import lorriren.analytics.framework.platforms.AnalyticsContext;
import lorriren.analytics.framework.platforms.SessionLifecycleAnalytics;
import lorriren.analytics.framework.platforms.UserLifecycleAnalytics;
import lorriren.model.AppModel;
import lorriren.model.api.internal.ApplicationApi;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class JournalAnalytics implements AbsAnalytics, UserLifecycleAnalytics, SessionLifecycleAnalytics {

    private boolean initialized = false;

    private JournalStorage storage;
    private JournalSender sender;

    private PublishSubject<Pair<String, Property>> eventsSubject;
    private PublishSubject<UserProperty> userPropertyUpdateSubject;

    private CompositeSubscription subscription;

    private final AppModel appModel;
    private final ApplicationApi api;

    public JournalAnalytics(AppModel appModel, ApplicationApi api) {
        this.appModel = appModel;
        this.api = api;
    }

    @Override
    public void onCreate(AnalyticsContext context) {
        // Storage and sender outlive onDestroy, so a later onCreate reuses the same database
        // helper and sender thread.
        if (!initialized) {
            storage = new JournalStorage(context, appModel);
            sender = new JournalSender(context.getApp(), storage, api, appModel);
            initialized = true;
        }

        // Fresh subjects on each create; onEvent, onUserPropertyUpdate and onSessionEnd must only
        // be called between onCreate and onDestroy.
        eventsSubject = PublishSubject.create();
        userPropertyUpdateSubject = PublishSubject.create();

        subscription = new CompositeSubscription();
        // A non-null pair is stored first and then triggers a normal interval check. A null pair
        // skips storage and forces a real-time upload, so anything queued before it is already
        // written.
        subscription.add(eventsSubject.asObservable()
                .onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribe(pair -> {
                    if (pair != null) {
                        storage.addEvent(pair.first, pair.second);
                    }
                    sender.triggerSend(pair == null);
                }));
        subscription.add(userPropertyUpdateSubject.asObservable()
                .onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribe(property -> storage.updateUserProperty(property)));
    }

    @Override
    public void onDestroy(AnalyticsContext context) {
        // The subjects are nulled after completion, so no event or property update may be sent
        // until the next onCreate.
        subscription.clear();
        userPropertyUpdateSubject.onCompleted();
        userPropertyUpdateSubject = null;
        eventsSubject.onCompleted();
        eventsSubject = null;
        // The final forced upload goes straight to the sender, because the events subject is
        // already completed.
        sender.triggerSend(true);
    }

    @Override
    public void onEvent(@NonNull String event, boolean isUITriggered, @Nullable Property eventProperty) {
        // The UI flag is not used; the event name and properties travel as one pair to the io
        // thread.
        eventsSubject.onNext(Pair.create(event, eventProperty));
    }

    @Override
    public void onUserLogin(String userId) {
    }

    @Override
    public void onUserLogout() {
    }

    @Override
    public void onUserPropertyUpdate(UserProperty userProperty) {
        userPropertyUpdateSubject.onNext(userProperty);
    }

    @Override
    public void onSessionStart(String launchFrom) {
        // Only logs the database file size, and it needs onCreate to have built the storage.
        storage.printDebugInfo();
    }

    @Override
    public void onLaunchSourceChange(String launchFrom) {
    }

    @Override
    public void onSessionEnd(long duration) {
        // Ending a session forces an upload without waiting for the network-based interval. The
        // force goes through the events' queue (as null), so the events logged before it, such as
        // the stay event, are written first and go out with it.
        eventsSubject.onNext(null);
    }
}
