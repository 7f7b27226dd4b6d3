/*
 * Answers connectivity queries from the active network reported by ConnectivityManager and relays
 * change notifications. Callers report a change through publishNetworkChangeEvent, and subscribers
 * to networkConnectStatusChange receive it.
 */
package com.ss.android.bling.beans;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.Observable;
import rx.subjects.PublishSubject;

import solid.infrastructure.AbsBean;

public final class NetworkMonitor extends AbsBean {

    private final ConnectivityManager connectivityManager;

    private PublishSubject<Void> networkConnectStatusChange = PublishSubject.create();

    public NetworkMonitor(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 检测网络是否连接
     *
     * @return 是否存在有效的网络
     */
    public boolean isOn() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // No active network info means no network at all; a network counts only if it is both
        // connected and available.
        return ni != null && ni.isConnected() && ni.isAvailable();
    }

    /**
     * 检测是否连接到WiFi网络
     *
     * @return 是否已连接WiFi
     */
    public boolean isWifi() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public Observable<Void> networkConnectStatusChange() {
        // onBackpressureDrop discards notifications that a slow subscriber has not requested, and
        // asObservable hides the subject so callers cannot emit through it.
        return networkConnectStatusChange.onBackpressureDrop().asObservable();
    }

    public void publishNetworkChangeEvent() {
        // Emits null because the stream is Void-typed; only the fact that something changed is
        // carried.
        networkConnectStatusChange.onNext(null);
    }
}
