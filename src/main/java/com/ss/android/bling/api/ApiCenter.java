/*
 * Implements the API calls by forwarding to Retrofit proxies. The constructor builds one Retrofit
 * against apiHost with a Gson converter from Jsons.provideGson and, when given, the supplied
 * OkHttpClient. It then creates proxies for the application, Bling and push interfaces, and each
 * method passes its arguments unchanged to the matching proxy. Every method returns an unexecuted
 * Call, so nothing is sent until the caller executes or enqueues it.
 */
package com.ss.android.bling.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.bling.api.request.FileMultipartRequestBody;
import com.ss.android.bling.api.request.StringMultipartRequestBody;
import com.ss.android.bling.api.response.NMediaTemplateResponse;
import com.ss.android.bling.api.response.NPushInfoResponse;
import com.ss.android.bling.api.response.NSaveTemplateResponse;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;

import lorriren.model.api.internal.ApplicationApi;
import lorriren.model.api.request.JsonRequestBody;
import lorriren.model.api.response.NActivationResponse;
import lorriren.model.api.response.NResponse;
import lorriren.model.api.response.NSettingsResponse;
import lorriren.model.api.response.NUpdateResponse;
import lorriren.model.util.Jsons;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ApiCenter implements Api {
    private ApplicationApi applicationApi;
    private BlingApi blingApi;
    private PushApi pushApi;
    private final OkHttpClient httpClient;

    public ApiCenter(@NonNull String apiHost, @NonNull String staticHost, @Nullable OkHttpClient httpClient) {
        this.httpClient = httpClient;
        // Retrofit's baseUrl throws IllegalArgumentException if apiHost is not an HTTP or HTTPS
        // URL or its path does not end in a slash, so a bad host fails here in the constructor.
        Retrofit.Builder apiBuilder = new Retrofit.Builder()
            .baseUrl(apiHost)
            .addConverterFactory(GsonConverterFactory.create(Jsons.provideGson()));
        // With a null client Retrofit builds its own default OkHttpClient, so interceptors or
        // timeouts from the caller apply only when a client is passed.
        if (httpClient != null) {
            apiBuilder.client(httpClient);
        }
        Retrofit apiRetrofit = apiBuilder.build();

        // All three proxies come from the same Retrofit, so they share base URL, converter and
        // client.
        this.applicationApi = apiRetrofit.create(ApplicationApi.class);
        this.blingApi = apiRetrofit.create(BlingApi.class);
        this.pushApi = apiRetrofit.create(PushApi.class);
    }

    /**
     * Nothing to set up or release: the proxies are ready once the constructor returns.
     */
    @Override public void onCreate() {

    }

    @Override public void onDestroy() {
    }

    @Override
    public Call<NSettingsResponse> getSettings(int cpu, long totalMem, long availMem,
        String resolution) {
        return applicationApi.getSettings(cpu, totalMem, availMem, resolution);
    }

    @Override public Call<NActivationResponse> activation(@Body JsonRequestBody log) {
        return applicationApi.activation(log);
    }

    @POST("/application/event") @Headers("Content-Encoding: gzip")
    @Override public Call<NResponse> uploadEvent(@Body JsonRequestBody event) {
        return applicationApi.uploadEvent(event);
    }

    @POST("/application/events") @Headers("Content-Encoding: gzip")
    @Override public Call<NResponse> uploadEvents(@Body JsonRequestBody event) {
        return applicationApi.uploadEvents(event);
    }

    @Override public Call<NUpdateResponse> update() {
        return applicationApi.update();
    }

    @Override public Call<NUploadedMediaResultResponse> uploadMedia(
        @Body FileMultipartRequestBody fileMultipartRequestBody) {
        return blingApi.uploadMedia(fileMultipartRequestBody);
    }

    @Override public Call<NUploadedMediaResultResponse> uploadMedia1080(
        @Body FileMultipartRequestBody fileMultipartRequestBody) {
        return blingApi.uploadMedia1080(fileMultipartRequestBody);
    }

    @Override
    public Call<NMediaTemplateResponse> getTemplate(@Query("md5") String md5,@Query("tid") String tId) {
        return blingApi.getTemplate(md5,tId);
    }

    @Override
    public Call<NTemplateResponse> getTemplates() {
        return blingApi.getTemplates();
    }

    @Override
    public Call<ResponseBody> downLoad1080(@Query("md5") String md5, @Query("tid") final String tId) {
        return blingApi.downLoad1080(md5,tId);
    }

    @Override
    public Call<NSaveTemplateResponse> saveTemplate(@Body final StringMultipartRequestBody body) {
        return blingApi.saveTemplate(body);
    }

    @Override public Call<NResponse> updatePushToken(@Field("channel") String requestChannel,
        @Field("token") String pushToken) {
        return pushApi.updatePushToken(requestChannel, pushToken);
    }

    @Override public Call<NPushInfoResponse> getChannel() {
        return pushApi.getChannel();
    }
}
