/*
 * Lets Glide fetch EPGlideUrl models as raw input streams through an OkHttp client. The loader
 * accepts every EPGlideUrl and pairs it with a fetcher for that same model. Glide then calls
 * loadData to run the blocking request, may call cancel from another thread while the request
 * runs, and calls cleanup when the load ends. The fetcher keeps the live call, the response body
 * and the wrapped stream in fields so that those later calls can reach them.
 */
package lorriren.presentation.glide;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.LogTime;

import lorriren.model.error.EPClientError;
import lorriren.presentation.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import solid.util.IOUtils;
import solid.util.L;

public class EPGlideUrlLoader implements ModelLoader<EPGlideUrl, InputStream> {
    private static final String TAG = "EPGlideUrlLoader";

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(EPGlideUrl epGlideUrl, int width, int height, Options options) {
        // The model itself is the source key, so EPGlideUrl's equals and hashCode decide cache
        // hits.
        return new LoadData<>(epGlideUrl, new EPGlideUrlFetcher(epGlideUrl));
    }

    @Override
    public boolean handles(EPGlideUrl epGlideUrl) {
        // Accepts every model, so once this loader is prepended it wins over the built-in loaders
        // for EPGlideUrl.
        return true;
    }

    static class EPGlideUrlFetcher implements DataFetcher<InputStream> {
        private static final String TAG = "EPGlideUrlFetcher";
        private static final String SCHEME_HTTPS = "https";
        private static final String PRIVATE_URL_DOMAIN = "mediahost.example";

        private final EPGlideUrl epUrl;
        private InputStream stream;
        private ResponseBody responseBody;
        /**
         * Volatile because cancel reads it on a different thread from the one where loadData
         * writes it.
         */
        private volatile Call call;

        public EPGlideUrlFetcher(EPGlideUrl epUrl) {
            this.epUrl = epUrl;
        }

        @Override
        public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
            long startTime = LogTime.getLogTime();
            try {
                URL url = epUrl.toURL();
                // 所有域名均使用标准证书
                OkHttpClient okHttpClient = HttpUtils.provideMediaImageHttpClient();
                Request.Builder requestBuilder = new Request.Builder()
                        .url(url);
                // Stored before execute so that a concurrent cancel can abort the blocking
                // request.
                call = okHttpClient.newCall(requestBuilder.build());
                Response response = call.execute();
                // Kept even when the status is an error, so cleanup can still close the body.
                responseBody = response.body();
                if (!response.isSuccessful()) {
                    if (L.enable()) {
                        Log.d(TAG, "Failed to load data for url due to error response: "
                                + response.code() + ", " + response.message());
                    }
                    // HTTP errors are reported as an EPClientError that carries the status code
                    // and message. The stream stays null in this case, so cleanup only has the
                    // body to close.
                    callback.onLoadFailed(EPClientError.of(response.code(), response.message()));
                    return;
                }
                String contentLength = response.header("Content-Length");
                // The wrapper ties the stream to the length declared in the Content-Length header,
                // which may be absent.
                stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
                if (L.enable()) {
                    Log.v(TAG, "Finished http url fetcher fetch in " + LogTime.getElapsedMillis(startTime) + " ms and loaded " + stream);
                }
                callback.onDataReady(stream);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Failed to load data for url: " + epUrl.toStringUrl());
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // Closes the wrapper first and then the body it reads from.
            IOUtils.close(stream);
            IOUtils.close(responseBody);
        }

        @Override
        public void cancel() {
            // Reads the volatile field once, so the null check and the cancel act on the same
            // call.
            Call local = call;
            if (local != null) {
                local.cancel();
            }
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide that the bytes came from the network, and Glide's disk cache
            // strategies take that into account.
            return DataSource.REMOTE;
        }
    }
}
