/*
 * Retrofit calls that fetch the push channel and report the current channel and token through a
 * form-encoded PUT.
 */
package com.ss.android.bling.api;

import com.ss.android.bling.api.response.NPushInfoResponse;

import lorriren.model.api.response.NResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface PushApi {

    @GET("/push/channel")
    Call<NPushInfoResponse> getChannel();

    @FormUrlEncoded
    @PUT("/push/token")
    Call<NResponse> updatePushToken(@Field("channel") String channel, @Field("token") String token);
}
