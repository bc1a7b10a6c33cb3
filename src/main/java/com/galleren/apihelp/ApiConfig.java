/*
 * Retrofit interface with two POST calls to the same json.api endpoint, each sending a raw request
 * body and parsing different response types.
 */
package com.galleren.apihelp;

import com.galleren.bean.AbsentReportResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiConfig {
    @POST("json.api?")
    Call<ServerResponse> uploadFile(@Body RequestBody file);

    @POST("json.api?")
    Call<AbsentReportResponse> sendAbsentReport(@Body RequestBody file);
}
