/*
 * Keeps the device's push channels in step with the server and routes incoming push payloads.
 * onCreate loads the saved map from channel to client id and creates the services keyed "umeng"
 * and "mi". Ten seconds later, and on each app open subject to a 120-minute throttle, it fetches
 * the channels the server allows, marks saved channels online or offline, and registers or
 * unregisters the services to match. Client ids reported by the services are merged into the map,
 * persisted and uploaded in the background, throttled to 10 minutes unless an id changed. Payloads
 * are queued to a Handler that filters them, passes alerts to the PushDataHandler and logs
 * analytics.
 */
package com.ss.android.bling.beans.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.api.Api;
import com.ss.android.bling.beans.ActivityMonitor;
import com.ss.android.bling.beans.push.data.PushInfo;
import com.ss.android.bling.beans.push.umeng.UmengPush;
import com.ss.android.bling.beans.push.xiaomi.XiaoMiPush;

import lorriren.model.AppModel;
import lorriren.model.util.RetrofitHelper;
import lorriren.presentation.BeanManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import solid.infrastructure.AbsBean;
import solid.rx.IgnoreErrorSubscriber;
import solid.rx.ObservableUtils;
import solid.util.L;

public class PushManager extends AbsBean {
    /**
     * getChannelInfo(false) fetches again only when the last channel sync is older than this many
     * minutes (120 minutes is 7200000 ms).
     */
    public static final int SYNC_PUSH_CHANNEL_TIME_INTERVAL = 120; // minutes
    /**
     * needUpload allows a routine upload only when the last successful id upload is older than
     * this many minutes (10 minutes is 600000 ms).
     */
    public static final int SYNC_PUSHID_TIME_INTERVAL = 10; // minutes
    /**
     * The stat_key of silent pushes. Such pushes are not passed on for display, and they are
     * reported to analytics as silent.
     */
    private static final String STAT_KEY_SILENT = "silent";

    private static final String TAG = "PushManager";


    private static final int ALERT_ID_LIST_SIZE = 10;


    public static final int SYNC_TIME_INTERVAL = 10;

    private final Context context;
    private MessageHandler handler;
    private PushDataHandler pushDataHandler;
    private final AppModel appModel;
    private final Api api;
    private final ActivityMonitor activityMonitor;

    /**
     * Push services keyed by channel name, filled in init.
     */
    private final HashMap<String, IPushBase> pushServiceSet = new HashMap<>();

    /**
     * Maps each channel key to its saved client id and online flag. It is loaded from AppModel in
     * init and written back whenever an id is added or changed. It stays null until onCreate has
     * called init, so every method that reads it needs onCreate first.
     */
    private HashMap<String, PushInfo> pushInfos=null;

    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public PushManager(Context context, AppModel appModel, ActivityMonitor activityMonitor, Api api) {
        this.context = context.getApplicationContext();
        this.appModel = appModel;
        this.api = api;
        this.activityMonitor = activityMonitor;
        // A Handler made with the no-argument constructor binds to the looper of the thread that
        // builds this bean, and push payloads are then processed on that thread.
        handler = new MessageHandler(this);
    }

    /**
     * Of all the calls made here, only a silent stat_key produces an analytics event.
     */
    private static void uploadPushFeedBack(String type, String channel, String alertId, final String statKey, String pushType, boolean isNotifyEnable) {
        if (!TextUtils.isEmpty(statKey)) {
            if (type.equals("alert")) {
                AppModel appModel = BeanManager.getInstance().opt("app_model");
                String deviceId = null;
                if (appModel != null) {
                    deviceId = appModel.getStringProperty(AppModel.Property.DeviceId);
                }
            }
        }
        if (TextUtils.equals(STAT_KEY_SILENT, statKey)) {
            AnalyticKit.push("silent", pushType, alertId, channel);
        }
    }

    @Override
    public void onCreate() {
        init();

        // The app's open event triggers a throttled id upload and a throttled channel refresh. Neither is
        // forced, so the time intervals still apply.
        compositeSubscription.add(activityMonitor.appEvent().subscribe(new IgnoreErrorSubscriber<Integer>() {
            @Override
            public void onNext(Integer state) {
                if (state == ActivityMonitor.APP_UI_EVENT_OPEN) {
                    uploadClientId(null, false);
                }
            }
        }));

        compositeSubscription.add(activityMonitor.appEvent().subscribe(new IgnoreErrorSubscriber<Integer>() {
            @Override
            public void onNext(Integer state) {
                if (state == ActivityMonitor.APP_UI_EVENT_OPEN) {
                    getChannelInfo(false);
                }
            }
        }));

        // A single forced channel sync runs ten seconds after creation and ignores the throttle.
        Observable.
                timer(10, TimeUnit.SECONDS).
                subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if(L.enable()) {
                            L.i(TAG, "start push service");
                        }
                        getChannelInfo(true);
                    }
                });
    }

    @Override
    public void onDestroy() {
        compositeSubscription.unsubscribe();
        compositeSubscription.clear();
    }

    /**
     * Alerts are shown only after this is set. While it is null, displayable payloads are parsed
     * and dropped, but the analytics still run.
     */
    public void setPushDataHandler(PushDataHandler pushDataHandler) {
        this.pushDataHandler = pushDataHandler;
    }

    /**
     * May be called from any thread. The payload is queued to handler and processed in arrival
     * order on that handler's looper.
     */
    public void handlePushData(String channel, String data) {
        Message message = new Message();
        message.obj = new Pair<>(channel, data);
        handler.sendMessage(message);
    }

    /**
     * An empty id is ignored. A new channel, or a changed id for a known channel, uploads even
     * within the 10-minute window.
     */
    public void handlePushClientId(String channel, String pushClientId) {
        if (!TextUtils.isEmpty(pushClientId)) {
            uploadClientId(PushInfo.createPushInfo(channel,pushClientId),false);
        }
    }

    public boolean isMessageNew(String alertId) {
        return  alertId!=null;
    }

    // synchronize 本地与服务器上的 push 清单
    private void uploadClientId(PushInfo pushInfo, boolean enforce) {
        if ( !needUpload(pushInfo) && !enforce) {
            return;
        }
        updatePushId(pushInfo);
        // The upload runs on a background thread and reads this copy, so the map can change on the
        // main thread meanwhile.
        final HashMap<String, PushInfo> uploadInfos = new HashMap<>(pushInfos);

        Observable.
                fromCallable(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for(PushInfo item:uploadInfos.values()){
                            RetrofitHelper.execute(api.updatePushToken(item.channel, item.id));
                        }
                        return null;
                    }
                }).
                subscribeOn(ObservableUtils.backgroundScheduler()).
                subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        appModel.setLongProperty(AppModel.Property.PushIdLastSyncTime, 0);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        appModel.setLongProperty(AppModel.Property.PushIdLastSyncTime, System.currentTimeMillis());
                    }
                });
    }

    /**
     * Unless enforce is true, a sync from 120 minutes ago or less is skipped; for example, one
     * from 90 minutes ago (5400000 ms) is. The fetch runs in the background and the results arrive
     * on the main thread, where pushInfos is updated.
     */
    private void getChannelInfo(boolean enforce){
        long lastTime = appModel.getLongProperty(AppModel.Property.PushChannelLastSyncTime);
        if(System.currentTimeMillis() - lastTime <= SYNC_PUSH_CHANNEL_TIME_INTERVAL * 60 * 1000L && !enforce){
            return;
        }
        Observable.
                fromCallable(new Callable<List<String>>() {
                    @Override
                    public List<String> call() throws Exception {
                        return RetrofitHelper.execute(api.getChannel()).data.channels;
                    }
                }).
                subscribeOn(ObservableUtils.backgroundScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted runs only after a successful fetch, so the services are
                        // re-activated only then. After an error they keep their current
                        // registration.
                        activateThePush();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Resetting the time to 0 makes the next getChannelInfo(false) fetch
                        // again.
                        appModel.setLongProperty(AppModel.Property.PushChannelLastSyncTime, 0);
                    }

                    @Override
                    public void onNext(List<String> result) {
                        // Every saved channel is first marked offline, and then only the channels
                        // the server names are set online. A server channel with no saved entry is
                        // ignored here.
                        if (result != null) {
                            for(PushInfo item:pushInfos.values()){
                                item.isOnline = false;
                            }
                            for(String item:result){
                                if(pushInfos.containsKey(item)){
                                    pushInfos.get(item).isOnline = true;
                                }
                            }
                            appModel.setLongProperty(AppModel.Property.PushChannelLastSyncTime, System.currentTimeMillis());
                        }
                    }
                });
    }

    /**
     * Returns true when the last successful upload is more than 10 minutes old, which always holds
     * after a failure has stored 0. It also returns true when pushInfo names a channel that is not
     * saved yet or whose saved id differs. With pushInfo null, only the time check counts.
     */
    private boolean needUpload(PushInfo pushInfo){
        long lastTime = appModel.getLongProperty(AppModel.Property.PushIdLastSyncTime);
        if(System.currentTimeMillis()-lastTime>SYNC_PUSHID_TIME_INTERVAL * 60 * 1000L){
            return true;
        }
        return  pushInfo != null && (!pushInfos.containsKey(pushInfo.channel) || (pushInfos.containsKey(pushInfo.channel) && !pushInfos.get(pushInfo.channel).id.equals(pushInfo.id)));
    }

    /**
     * Adds a new channel or replaces a changed id, and persists the whole map as JSON each time.
     * An identical id or a null pushInfo leaves the map and storage as they are.
     */
    private void updatePushId(PushInfo pushInfo){
        if(pushInfo!=null){
            if(pushInfos.containsKey(pushInfo.channel)){
                if(!pushInfos.get(pushInfo.channel).id.equals(pushInfo.id)){
                    pushInfos.get(pushInfo.channel).id=pushInfo.id;
                    appModel.setStringProperty(AppModel.Property.PushId,PushInfo.listToJson(pushInfos));
                }
            }else{
                pushInfos.put(pushInfo.channel,PushInfo.createPushInfo(pushInfo.channel,pushInfo.id));
                appModel.setStringProperty(AppModel.Property.PushId,PushInfo.listToJson(pushInfos));
            }
        }
    }

    /**
     * Must run before anything reads pushInfos or pushServiceSet, and onCreate calls it first.
     */
    private void init(){
        pushServiceSet.put("umeng",new UmengPush(context));
        pushServiceSet.put("mi",new XiaoMiPush(context));
        pushInfos=PushInfo.jsonToHashMap(appModel.getStringProperty(AppModel.Property.PushId));
    }


    /**
     * A service whose channel has no saved entry is registered, while a saved channel follows the
     * isOnline flag from the last fetch. For example, with only {mi: isOnline=false} saved, "mi"
     * is unregistered and "umeng" is registered.
     */
    private void activateThePush(){
        for(String key : pushServiceSet.keySet()){
            if(pushInfos.containsKey(key)){
                if(pushInfos.get(key).isOnline){
                    pushServiceSet.get(key).register();
                }else{
                    pushServiceSet.get(key).unRegister();
                }
            }else{
                pushServiceSet.get(key).register();
            }
        }
    }


    /**
     * Parses each queued payload on the handler's looper, reaching the manager through an explicit
     * field.
     */
    private static class MessageHandler extends Handler {

        private PushManager pushManager;

        public MessageHandler(PushManager pushManager) {
            this.pushManager = pushManager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message whose obj is not a Pair is ignored.
            if (msg.obj instanceof Pair) {
                Pair<String, String> pair = (Pair<String, String>) msg.obj;
                String channel = pair.first;
                String data = pair.second;

                try {
                    JSONObject obj = new JSONObject(data);
                    // optString returns an empty string for a missing key, so none of these reads
                    // throws; type and pushType read the same field.
                    String type = obj.optString("type");
                    String alertId = obj.optString("alert_id");
                    String statKey = obj.optString("stat_key");
                    String pushType = obj.optString("type");
                    if (pushManager.isMessageNew(alertId)) {
                        // 测试消息和内部静默消息不显示通知
                        if (!TextUtils.equals("push_test", statKey) && !TextUtils.equals(STAT_KEY_SILENT, statKey)) {
                            if (pushManager.pushDataHandler != null) {
                                pushManager.pushDataHandler.handlePushData(channel, data);
                            }
                        }
                    }

                    // This check runs for every parsed payload, whether shown or not. When the
                    // user has turned notifications off, a noimpression event is recorded with the
                    // device id, which is null if no app_model bean exists.
                    boolean isNotifyEnable = NotificationManagerCompat.from(pushManager.context).areNotificationsEnabled();
                    if (!isNotifyEnable) {
                        AppModel appModel = BeanManager.getInstance().opt("app_model");

                        String deviceId = null;
                        if (appModel != null) {
                            deviceId = appModel.getStringProperty(AppModel.Property.DeviceId);
                        }
                        AnalyticKit.push("noimpression", type, statKey, deviceId, alertId, channel);
                    }
                    uploadPushFeedBack(type, channel, alertId, statKey, pushType, isNotifyEnable);

                } catch (Exception e) {
                    // A payload that is not valid JSON, or any other exception, is printed and
                    // dropped, and no analytics event is sent for it.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the raw JSON string of each payload that passed the test and silent filters, on the
     * Handler's thread.
     */
    public interface PushDataHandler {
        void handlePushData(String channel, String data);
    }
}
