/*
 * Declares the Retrofit calls the app makes under /application: a settings fetch that reports CPU
 * count, total and available memory and screen resolution as query parameters, an update-info
 * fetch, and three POSTs for activation and for single or batched event upload. Each method
 * returns an unexecuted Call, so the caller decides whether to run it synchronously or
 * asynchronously.
 */
package lorriren.model.api.internal;

import lorriren.model.api.request.JsonRequestBody;
import lorriren.model.api.response.NActivationResponse;
import lorriren.model.api.response.NResponse;
import lorriren.model.api.response.NSettingsResponse;
import lorriren.model.api.response.NUpdateResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApplicationApi {
    /**
     * 获取后台设置
     */
    @GET("/application/settings")
    Call<NSettingsResponse> getSettings(
            @Query("cpu") int cpu,
            @Query("total_mem") long mem,
            @Query("avail_mem") long avail,
            @Query("resolution") String resolution
    );

    /**
     * update info
     */
    @GET("/application/update")
    Call<NUpdateResponse> update();

    /**
     * activation
     */
    @Headers("Content-Encoding: gzip")
    @POST("/application/activation")
    Call<NActivationResponse> activation(
            @Body JsonRequestBody activationRequestBody);

    /**
     * client event upload
     */
    @Headers("Content-Encoding: gzip")
    @POST("/application/event")
    Call<NResponse> uploadEvent(
            @Body JsonRequestBody requestBody);

    /**
     * client event batch upload
     */
    @Headers("Content-Encoding: gzip")
    @POST("/application/events")
    Call<NResponse> uploadEvents(
            @Body JsonRequestBody requestBody);

}
