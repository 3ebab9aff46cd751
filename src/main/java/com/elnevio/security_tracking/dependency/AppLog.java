/*
 * Builds a log record holding a stack trace or text payload together with user and device details,
 * and posts it to the logging server. Each public updateLogToServer call runs an AsyncTask whose
 * background step builds the record through fromString or fromException. Both go through
 * setProperties, and the record is then enqueued on AppLogService. The Retrofit client and service
 * are created lazily on the first send and then shared in static fields by every later send.
 * Failures are only written to the Android log and never reach the caller.
 */
package com.elnevio.security_tracking.dependency;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.elnevio.security_tracking.models.User;

import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppLog {
    /**
     * Private instance fields are still serialized by Gson into the request body; the static
     * Retrofit fields below are left out because Gson skips statics.
     */
    private String userName,className,logType,userId,stackTrace,mobileBrand,mobileModel,versionCodeName,appVersion, appId;
    private int versionSDK;
    public String json;

    // The system property applog.url points it elsewhere (the stand-in in stubs/).
    private final static String APP_LOG_URL=System.getProperty("applog.url", "https://applog.example/api/v1/logs/");

    private static Retrofit retrofit;
    private static AppLogService appLogService;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private static AppLog fromException(Throwable e, String className, User user){
        AppLog log=new AppLog();
        log.stackTrace=getStackTrace(e);
        log.logType= ErrorType.ERROR.name();
        log.setProperties(className,user);
        return log;
    }

    /**
     * A null user is recorded with userId "-1" and userName "CRASHED"; otherwise userId is the
     * user's id turned into text, so 42 becomes "42".
     */
    private void setProperties(String className, User user) {
        if (user!=null){
            this.setUserId(user.userId+"");
            this.userName=user.userName;
        }else {
            this.setUserId("-1");
            this.userName = "CRASHED";
        }
        this.className=className;
        this.mobileBrand= Build.BRAND;
        this.mobileModel=Build.MODEL;
        this.versionSDK= Build.VERSION.SDK_INT;
        this.versionCodeName= Build.VERSION.CODENAME;
        appVersion="7.5";
        appId="com.elnevio.security_tracking";
    }

    /**
     * Marked INFO; the free-form data goes in json and the caller's text goes in stackTrace as
     * given.
     */
    public static  AppLog fromString(String data,String stackTrace, String from, User user){
        AppLog log = new AppLog();
        log.setProperties(from,user);
        log.logType = ErrorType.INFO.name();
        log.stackTrace = stackTrace;
        log.json = data;
        return log;
    }

    public static void updateLogToServer(String data,String error, String from, User user){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    AppLog log = AppLog.fromString(data,error,from,user);
                    // enqueue returns at once, so the background task ends before the server
                    // replies and the outcome arrives only in the callback.
                    getAppLogService().sendAppLog(log).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Retrofit calls onResponse for any HTTP reply, error statuses
                            // included, so this message does not prove the server accepted the
                            // log.
                            Log.i("AppLog","Logged error of "+from);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.i("AppLog","Error on Logging "+t.getMessage());
                        }
                    });
                } catch (Exception ex){
                    Log.e("AppLog",ex.getLocalizedMessage());
                    Log.e("AppLog",error);
                }
                return null;
            }
        }.execute();
    }

    public static void updateLogToServer(Throwable exception, String from, User user){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // A null exception sends nothing, since getStackTrace would otherwise dereference
                // it.
                if (exception==null){
                    return null;
                }
                try {
                    AppLog log = AppLog.fromException(exception,from,user);
                    getAppLogService().sendAppLog(log).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            Log.i("AppLog","Logged error of "+from);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.i("AppLog","Error on Logging "+t.getMessage());
                        }
                    });
                } catch (Exception ex){
                    Log.e("AppLog",ex.getLocalizedMessage());
                    Log.e("AppLog",exception.getLocalizedMessage());
                }
                return null;
            }
        }.execute();
    }


    /**
     * printStackTrace writes the full trace, including any cause chain, into the in-memory writer,
     * whose contents become the returned text.
     */
    private static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Each field is filled only once, on the first send, and every later call reuses the same
     * client and service.
     */
    private static AppLogService getAppLogService(){
        if (retrofit==null){
            retrofit=new Retrofit.Builder()
                    .baseUrl(APP_LOG_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        if (appLogService==null){
            appLogService=retrofit.create(AppLogService.class);
        }

        return appLogService;
    }
}
