/*
 * Turns each patrol request of WebService into an observable result. Every LiveData method creates
 * a fresh MutableLiveData, enqueues the Retrofit call and returns at once. Later, one callback
 * sets a single Result holding one of these: the body when the status is successful, the error
 * body's text otherwise, the IOException's message if that text can't be read, or the failure's
 * message when no response arrived. Observers see nothing until the call ends. updateSecurityImage
 * is the one blocking method and returns its Result directly.
 */
package com.elnevio.security_tracking.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnevio.security_tracking.Sevice.WebService;
import com.elnevio.security_tracking.dependency.AppLog;
import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.models.CallPersons;
import com.elnevio.security_tracking.models.ChangePassword;
import com.elnevio.security_tracking.models.CreateCheckPoints;
import com.elnevio.security_tracking.models.PostLocationData;
import com.elnevio.security_tracking.models.QRPoints;
import com.elnevio.security_tracking.models.RegesteredLocation;
import com.elnevio.security_tracking.models.SecurityImage;
import com.elnevio.security_tracking.models.TourStatus;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatrolRepository {
    private WebService webService;
    /**
     * Tag passed to AppLog.updateLogToServer when an error body can't be read; not every method
     * logs.
     */
    private final String TAG = "PatrolRepository";
    private PatrolRepository patrolRepository;

    /**
     * Every request of this instance goes through the given WebService.
     */
    public PatrolRepository(WebService webService) {
        this.webService = webService;
    }

    /**
     * Delegates building or looking up the instance to FactoryMethods.getPatrolRepository.
     */
    public static PatrolRepository getInstance(){
            return FactoryMethods.getPatrolRepository();
    }

    public LiveData<Result<ResponseBody>> postLocation(PostLocationData postLocationData) {
        // Returned before the request ends, and it receives its single value from one of the
        // callbacks below.
        final MutableLiveData<Result<ResponseBody>> liveData =
                new MutableLiveData<>();
        // enqueue runs the request in the background. setValue in the callbacks needs the main
        // thread, which Retrofit's default Android callback executor provides.
        webService.postLocation(postLocationData).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Retrofit gives a null body for a successful 204 or 205 reply, so the Result
                    // may wrap null.
                    liveData.setValue(new Result<>(response.body()));
                } else {
                    // string() reads the whole error body and can throw IOException; in that case
                    // the exception's message is used instead and the error is logged.
                    try {
                        Result<ResponseBody> responseBodyResult = new Result<>();
                        // For example, a 400 reply whose body is the text {"error":"bad"} yields
                        // exactly that text as the error message.
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    } catch (IOException e) {
                        AppLog.updateLogToServer(e, TAG, null);
                        Result<ResponseBody> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when no usable response exists, such as a network error, cancellation or
                // a conversion error; the message may be null when the throwable carries none.
                Result<ResponseBody> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);
            }
        });
        return liveData;
    }

    /**
     * Tour points registered for this branch. Errors are handled the same way as in postLocation.
     */
    public LiveData<Result<List<RegesteredLocation>>> getLocation(int branchId){
        // Holds one Result per call, filled by the callback below.
        final MutableLiveData<Result<List<RegesteredLocation>>> liveData = new MutableLiveData<>();
        // branchId goes unchanged to WebService.getLocation, and the list keeps the order in which
        // the server sends the points.
        webService.getLocation(branchId).enqueue(new Callback<List<RegesteredLocation>>() {
            @Override
            public void onResponse(Call<List<RegesteredLocation>> call, Response<List<RegesteredLocation>> response) {
                if(response.isSuccessful()){
                    // An empty JSON array still counts as success and wraps an empty list.
                    liveData.setValue(new Result<>(response.body()));
                }
                else {
                    try {
                        Result<List<RegesteredLocation>> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    } catch (IOException e) {
                        AppLog.updateLogToServer(e, TAG, null);
                        Result<List<RegesteredLocation>> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<RegesteredLocation>> call, Throwable t) {
                Result<List<RegesteredLocation>> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);
            }
        });
        return liveData;
    }

    /**
     * userId, status and tourType are passed unchanged, in that order.
     */
    public LiveData<Result<TourStatus>> updateLocationStatus(int userId,int status,String tourType){
        final MutableLiveData<Result<TourStatus>> liveData = new MutableLiveData<>();
        // The three arguments are forwarded without checks, so any value range is enforced only by
        // the server.
        webService.updateTourStatus(userId,status,tourType).enqueue(new Callback<TourStatus>() {
            @Override
            public void onResponse(Call<TourStatus> call, Response<TourStatus> response) {
                if(response.isSuccessful()){
                    liveData.setValue(new Result<>(response.body()));
                }
                else {
                    try {
                        Result<TourStatus> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    } catch (IOException e) {
                        // Unlike postLocation, a failed read of the error body is not logged to
                        // AppLog here; only its message reaches the observer.
                        Result<TourStatus> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<TourStatus> call, Throwable t) {
                Result<TourStatus> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);
            }
        });
        return liveData;
    }

    /**
     * Sends a multipart request made of the caller's file part plus the user and tour ids as
     * plain-text parts.
     */
    public LiveData<Result<ResponseBody>> uploadSecurityImage(MultipartBody.Part fileToUpload,int userId,int tourId){
        // Each id becomes its decimal text, so userId 42 is sent as a part whose body is "42" with
        // content type text/plain.
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"),""+userId);
        RequestBody tour_id = RequestBody.create(MediaType.parse("text/plain"),""+tourId);
        final MutableLiveData<Result<ResponseBody>> liveData = new MutableLiveData<>();
        // The file part is sent as the caller built it, including its field name and file name.
        webService.uploadSecurityImage(fileToUpload,user_id, tour_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    liveData.setValue(new Result<>(response.body()));
                }
                else{
                    try {
                        Result<ResponseBody> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    } catch (IOException e) {
                        // Logged under TAG, as in postLocation.
                        AppLog.updateLogToServer(e, TAG, null);
                        Result<ResponseBody> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Result<ResponseBody> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);
            }
        });
        return liveData;
    }

    /**
     * Sends the image as a JSON body and waits for the answer, so it must not run on the main
     * thread; ImageUploadWorker calls it from WorkManager's thread.
     */
    public Result<ResponseBody> updateSecurityImage(SecurityImage securityImage) {
        // Starts empty and only ever gains an error message; a successful reply returns a new
        // Result instead.
        Result<ResponseBody> responseBodyResult = new Result<>();
        try {
            // execute() blocks until the reply or an IOException arrives. Only IOException is
            // caught below, so any other exception from the call propagates to the caller.
            Response<ResponseBody> response = webService.updateSecurityImage(securityImage).execute();
            if (response.isSuccessful()) {
                return new Result<>(response.body());
            }
            // Reached only for an unsuccessful status; reading the error text can itself throw
            // IOException, which the catch below handles.
            responseBodyResult.setErrorMessage(response.errorBody().string());
        } catch (IOException e) {
            // Covers both a network failure in execute() and a failed read of the error body, and
            // neither is logged to AppLog.
            responseBodyResult.setErrorMessage(e.getMessage());
        }
        return responseBodyResult;
    }

    public LiveData<Result<List<QRPoints>>> getQRInfo(int branchid){
        final MutableLiveData<Result<List<QRPoints>>> liveData = new MutableLiveData<>();
        // branchid goes unchanged to WebService.getQRInfo, and each parsed QRPoints keeps
        // isVerified at -1 unless the reply has that key.
        webService.getQRInfo(branchid).enqueue(new Callback<List<QRPoints>>() {
            @Override
            public void onResponse(Call<List<QRPoints>> call, Response<List<QRPoints>> response) {
                if(response.isSuccessful()){
                    liveData.setValue(new Result<>(response.body()));
                }
                else{
                    try {
                        Result<List<QRPoints>> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    } catch (IOException e) {
                        AppLog.updateLogToServer(e, TAG, null);
                        Result<List<QRPoints>> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<QRPoints>> call, Throwable t) {
                Result<List<QRPoints>> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);
            }
        });
        return liveData;
    }

    public LiveData<Result<CreateCheckPoints>>  createCheckPoints(int userId,int branchId,int tourId,int qrcodeId){
        final MutableLiveData<Result<CreateCheckPoints>> liveData = new MutableLiveData<>();
        // All four ids are ints passed in the order userId, branchId, tourId, qrcodeId. Swapping
        // two of them still compiles, so the order must match WebService.createCheckpoint.
        webService.createCheckpoint(userId,branchId,tourId,qrcodeId).enqueue(new Callback<CreateCheckPoints>() {
            @Override
            public void onResponse(Call<CreateCheckPoints> call, Response<CreateCheckPoints> response) {
                if(response.isSuccessful()){
                    liveData.setValue(new Result<>(response.body()));
                }
                else {
                    try {
                        Result<CreateCheckPoints> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    } catch (IOException e) {
                        // This failure path, like the one in closeTrip, sends nothing to AppLog.
                        Result<CreateCheckPoints> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateCheckPoints> call, Throwable t) {
                Result<CreateCheckPoints> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);
            }
        });
        return liveData;

    }

    /**
     * userId, oldPassword and newPassword are passed through unchanged. The reply is parsed into
     * ChangePassword.
     */
    public LiveData<Result<ChangePassword>>  getChangePassword(int userId,String oldPassword,String newPassword) {
        final MutableLiveData<Result<ChangePassword>> liveData = new MutableLiveData<>();
        // oldPassword and newPassword go only into the request to WebService; nothing in this
        // class stores them.
        webService.getChangePassword(userId, oldPassword, newPassword).enqueue(new Callback<ChangePassword>() {
            @Override
            public void onResponse(Call<ChangePassword> call, Response<ChangePassword> response) {
                if(response.isSuccessful()){
                    liveData.setValue(new Result<>(response.body()));
                }
                else {
                    try {
                        Result<ChangePassword> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    }
                    catch (IOException e){
                        // Logged under TAG before the message is handed on.
                        AppLog.updateLogToServer(e, TAG, null);
                        Result<ChangePassword> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }

            }

            @Override
            public void onFailure(Call<ChangePassword> call, Throwable t) {
                Result<ChangePassword> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);
            }
        });
        return liveData;
    }

    /**
     * Passes userId, status and tourId in that order. The body comes back raw, and the caller
     * must read or close it.
     */
    public LiveData<Result<ResponseBody>> closeTrip(int userId,int status,int tourId){
        final MutableLiveData<Result<ResponseBody>> liveData = new MutableLiveData<>();
        webService.closeTrip(userId,status,tourId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(new Result<>(response.body()));
                } else {
                    try {
                        Result<ResponseBody> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    } catch (IOException e) {
                        // The IOException message is passed on without an AppLog call.
                        Result<ResponseBody> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Result<ResponseBody> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);
            }
        });
        return liveData;
    }

    public LiveData<Result<List<CallPersons>>> getCallPersons(int branchId){
        final MutableLiveData<Result<List<CallPersons>>> liveData = new MutableLiveData<>();
        // branchId goes unchanged to WebService.getCallPerson; each CallPersons holds what its
        // JSON keys supply, and branchName is null when that key is absent.
        webService.getCallPerson(branchId).enqueue(new Callback<List<CallPersons>>() {
            @Override
            public void onResponse(Call<List<CallPersons>> call, Response<List<CallPersons>> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(new Result<>(response.body()));
                } else {
                    try {
                        Result<List<CallPersons>> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(responseBodyResult);
                    } catch (IOException e) {
                        // Logged under TAG, as in getQRInfo.
                        AppLog.updateLogToServer(e, TAG, null);
                        Result<List<CallPersons>> responseBodyResult = new Result<>();
                        responseBodyResult.setErrorMessage(e.getMessage());
                        liveData.setValue(responseBodyResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<CallPersons>> call, Throwable t) {
                // The failure's message, possibly null, is what observers of the contact list
                // receive.
                Result<List<CallPersons>> responseBodyResult = new Result<>();
                responseBodyResult.setErrorMessage(t.getMessage());
                liveData.setValue(responseBodyResult);

            }
        });
        return liveData;
    }
}
