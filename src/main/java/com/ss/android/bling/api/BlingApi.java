/*
 * Retrofit endpoints for media upload, the processed-media template lookup, the template catalogue
 * and template saving. Each method returns a Call that must be executed, as ApiUtils does through
 * RetrofitHelper.execute. The paths begin with a slash, so Retrofit resolves them against the host
 * root.
 */
package com.ss.android.bling.api;

import com.ss.android.bling.api.request.FileMultipartRequestBody;
import com.ss.android.bling.api.request.StringMultipartRequestBody;
import com.ss.android.bling.api.response.NMediaTemplateResponse;
import com.ss.android.bling.api.response.NSaveTemplateResponse;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface BlingApi {

    @POST("/media")
    Call<NUploadedMediaResultResponse> uploadMedia(@Body FileMultipartRequestBody requestBody);

    @POST("/media/1080p")
    Call<NUploadedMediaResultResponse> uploadMedia1080(@Body FileMultipartRequestBody requestBody);

    @GET("/media/template")
    Call<NMediaTemplateResponse> getTemplate(@Query("md5") String md5, @Query("tid") String tid);

    @GET("/media/template/1080p")
    @Streaming
    Call<ResponseBody> downLoad1080(@Query("md5") String md5, @Query("tid") String tid);

    @GET("/template")
    Call<NTemplateResponse> getTemplates();

    @POST("/media/save_template")
    Call<NSaveTemplateResponse> saveTemplate(@Body StringMultipartRequestBody requestBody);
}
