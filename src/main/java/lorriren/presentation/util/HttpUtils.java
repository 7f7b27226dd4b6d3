/*
 * Holds process-wide OkHttp clients for media image loading and two event streams about media
 * requests. Each client is built on first request with double-checked locking on a volatile field,
 * one with the builder's defaults and one with the custom-certificate option off, and either can
 * be swapped through its setter. The streams are lazily created PublishSubjects carrying pairs of
 * request URL and either a resolved real location or a material JSON string, from notify callers
 * to observers.
 */
package lorriren.presentation.util;

import android.util.Pair;

import lorriren.presentation.network.EPOkHttpClientBuilder;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.subjects.PublishSubject;

public class HttpUtils {
    public static final String TAG = "HttpUtils";

    //    get a copy of https-client for medias
    private static volatile OkHttpClient sMediaHttpClient = null;

    /**
     * The next provide call returns this client; passing null makes that call build a fresh
     * default one.
     */
    public static void setMediaHttpClient(OkHttpClient client) {
        sMediaHttpClient = client;
    }

    /**
     * Double-checked lazy init on a volatile field.
     */
    public static OkHttpClient provideMediaImageHttpClient() {
        if (sMediaHttpClient == null) {
            synchronized (HttpUtils.class) {
                // The second check under the lock stops two threads that both saw null from
                // building two clients.
                if (sMediaHttpClient == null) {
                    sMediaHttpClient = new EPOkHttpClientBuilder().build();
                }
            }
        }

        return sMediaHttpClient;
    }

    private static volatile OkHttpClient noCertMediaHttpClient = null;

    public static void setNoCertMediaHttpClient(OkHttpClient client) {
        noCertMediaHttpClient = client;
    }

    public static OkHttpClient provideNoCertMediaImageHttpClient() {
        if (noCertMediaHttpClient == null) {
            synchronized (HttpUtils.class) {
                if (noCertMediaHttpClient == null) {
                    // Same lazy scheme, built with enableCustomCertificate(false).
                    noCertMediaHttpClient = new EPOkHttpClientBuilder()
                            .enableCustomCertificate(false)
                            .build();
                }
            }
        }

        return noCertMediaHttpClient;
    }


    /**
     * A PublishSubject replays nothing, so an observer only receives pairs emitted after it
     * subscribes.
     */
    private static volatile PublishSubject<Pair<String, String>> sMediaRealLocationEvents;

    public static void notifyMediaRealLocation(String requestUrl, String realLocation) {
        getMediaRealLocationEvents().onNext(Pair.create(requestUrl, realLocation));
    }

    public static Observable<Pair<String, String>> observeMediaRealLocation() {
        // asObservable hides the subject, so observers cannot emit into it.
        return getMediaRealLocationEvents().asObservable();
    }

    private static PublishSubject<Pair<String, String>> getMediaRealLocationEvents() {
        // Same double-checked creation as the clients, so every caller shares one subject.
        if (sMediaRealLocationEvents == null) {
            synchronized (HttpUtils.class) {
                if (sMediaRealLocationEvents == null) {
                    sMediaRealLocationEvents = PublishSubject.create();
                }
            }
        }
        return sMediaRealLocationEvents;
    }

    private static volatile PublishSubject<Pair<String, String>> sMediaMaterialEvents;

    public static void notifyMediaMaterialEvent(String requestUrl, String materialJson) {
        getMediaMaterialEvents().onNext(Pair.create(requestUrl, materialJson));
    }

    public static Observable<Pair<String, String>> observeMediaMaterial() {
        return getMediaMaterialEvents().asObservable();
    }

    private static PublishSubject<Pair<String, String>> getMediaMaterialEvents() {
        if (sMediaMaterialEvents == null) {
            synchronized (HttpUtils.class) {
                if (sMediaMaterialEvents == null) {
                    sMediaMaterialEvents = PublishSubject.create();
                }
            }
        }
        return sMediaMaterialEvents;
    }

}
