package lorriren.presentation.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import lorriren.presentation.PresentationApp;
import lorriren.presentation.util.GenericRequestBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import solid.util.IOUtils;

/**
 * Builds the app's OkHttp clients. With the custom certificate enabled (the default), the client
 * trusts the certificates the app bundles in its assets under "certificates/" besides the
 * platform's CAs; when none are bundled, or with it disabled, the platform's standard trust
 * applies. Every request is sent on with the app's stock headers from GenericRequestBuilder.
 */
public final class EPOkHttpClientBuilder {
    private static final String TAG = "EPOkHttpClientBuilder";
    private static final String CERTIFICATE_ASSET_DIR = "certificates";

    /**
     * Defaults to true, so a plain build() tries the bundled certificates.
     */
    private boolean customCertificate = true;

    public EPOkHttpClientBuilder enableCustomCertificate(boolean enable) {
        this.customCertificate = enable;
        return this;
    }

    public OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // This is an application interceptor, so it runs once per call. The stock headers go on
        // the request as the caller made it; OkHttp's own redirects and retries are made after
        // this point.
        builder.addInterceptor(chain -> chain.proceed(
                GenericRequestBuilder.getInstance().buildOkhttpRequest(chain.request())));
        if (customCertificate) {
            try {
                X509TrustManager trustManager = customTrustManager();
                if (trustManager != null) {
                    // This trust manager replaces the default one. Its store also holds the
                    // platform CAs, so public servers still verify.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{trustManager}, null);
                    // OkHttp takes the trust manager that matches the factory together with it.
                    builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                }
            } catch (GeneralSecurityException | IOException e) {
                // The client still works with the standard trust; only the bundled CAs are missing.
                Log.w(TAG, "custom certificate not installed: " + e);
            }
        }
        return builder.build();
    }

    /**
     * Returns null when the app bundles no certificate (or runs without a context).
     */
    private static X509TrustManager customTrustManager() throws GeneralSecurityException, IOException {
        // A client built before the app has a context gets the standard trust.
        Context context = PresentationApp.getApplicationContext();
        if (context == null) {
            return null;
        }
        AssetManager assets = context.getAssets();
        String[] names = assets.list(CERTIFICATE_ASSET_DIR);
        if (names == null || names.length == 0) {
            return null;
        }

        // The store is new and of the platform's default type. load(null, null) is required before
        // any entry can be set.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        // index runs on across both loops so every alias is unique. A repeated alias would replace
        // the earlier entry.
        int index = 0;
        // The platform CAs are copied in first. A trust manager built from a store trusts only
        // what that store holds, so without them every public server would fail.
        for (X509Certificate ca : trustManagerOf(null).getAcceptedIssuers()) {
            keyStore.setCertificateEntry("system-" + index++, ca);
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (String name : names) {
            InputStream in = assets.open(CERTIFICATE_ASSET_DIR + "/" + name);
            try {
                // One asset may hold several certificates, as a PEM bundle does, and each gets its
                // own entry. A file that does not parse throws, and build then keeps the standard
                // trust for every server.
                for (Certificate certificate : factory.generateCertificates(in)) {
                    keyStore.setCertificateEntry(name + "-" + index++, certificate);
                }
            } finally {
                IOUtils.close(in);
            }
        }
        return trustManagerOf(keyStore);
    }

    /**
     * The X509 trust manager for the given key store; null gives the platform's default.
     */
    private static X509TrustManager trustManagerOf(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }
}
