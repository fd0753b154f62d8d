package com.torveza.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit请求接口
 */

public interface ApiService {

    //get
    @GET("{endUrl}")
    Call<String> commonCallRequest(@Path(value = "endUrl", encoded = true) String endUrl, @QueryMap Map<String, Object> params);

    //post
    @POST("{endUrl}")
    Call<String> postParams(@Path(value = "endUrl", encoded = true) String endUrl, @QueryMap Map<String, Object> params);

    //post+json
    @POST("{endUrl}")
    Call<String> postJson(@Path(value = "endUrl", encoded = true) String endUrl, @Body RequestBody requestBody);

    //post-byUrl
    @POST
    Call<String> postParamsByUrl(@Url String url, @QueryMap Map<String, Object> params);

    //post+json-byUrl
    @POST
    Call<String> postJsonByUrl(@Url String url, @Body RequestBody requestBody);

    //call-GET-byUrl
    @GET
    Call<String> commonCallByUrl(@Url String url, @QueryMap Map<String, Object> params);


    //get
    @GET("{endUrl}")
    Observable<String> commonRequest(@Path(value = "endUrl", encoded = true) String endUrl, @QueryMap Map<String, Object> params);


    //post
    @POST("{endUrl}")
    Observable<String> commonPostRequest(@Path(value = "endUrl", encoded = true) String endUrl, @Body RequestBody requestBody);


    //post-form-byUrl
    @FormUrlEncoded
    @POST
    Call<String> postUrlEncode(@Url String url, @FieldMap Map<String, Object> params);
}
