package com.elnevio.security_tracking.dependency;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * POSTs an AppLog, serialized by the Gson converter, to APP_LOG_URL itself, which already ends
 * in logs/.
 */
public interface AppLogService {
    @POST(".")
    Call<ResponseBody> sendAppLog(@Body AppLog log);
}
