/*
 * Handles sign-in and user lookups against WebService and keeps the signed-in user in the static
 * currentUser, which every instance shares. validateUser and pinValidate replace currentUser on
 * success. pinValidate also stores the user through saveSession, while validateUser leaves storing
 * to a later saveSession call, and loadSession reads the stored user back. The other methods
 * follow one pattern: a fresh LiveData receives a single Result from the enqueued call, holding
 * either the body or an error message.
 */
package com.elnevio.security_tracking.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnevio.security_tracking.Sevice.WebService;
import com.elnevio.security_tracking.dependency.AppLog;
import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.UtilityMethods;
import com.elnevio.security_tracking.models.Branch;
import com.elnevio.security_tracking.models.Employee;
import com.elnevio.security_tracking.models.User;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRepository {
    private WebService webService;
    /**
     * Static, so every instance and caller reads the same user. It starts null and changes only in
     * validateUser, pinValidate and loadSession.
     */
    public static User currentUser;

    /**
     * Every request of this instance goes through the given WebService.
     */
    public UserRepository(WebService webService) {
        this.webService = webService;
    }

    public LiveData<Result<User>> validateUser(String userName, String password, Context context) {
        final MutableLiveData<Result<User>> liveResult =
                new MutableLiveData<>();
        webService.validateUser(userName, password).enqueue(new Callback<User>() {

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Built in advance but used only on the error path.
                Result<User> result = new Result<>();
                if (response.isSuccessful()) {
                    // Assigned before the LiveData is updated, so observers reading currentUser
                    // see the new user; the session is not saved here.
                    currentUser = response.body();
                    liveResult.setValue(new Result<>(currentUser));
                    return;
                }
                // Catches Exception rather than just IOException, so any failure while reading the
                // error body becomes the message instead of escaping the callback.
                try {
                    result.setErrorMessage(response.errorBody().string());
                } catch (Exception e) {
                    result.setErrorMessage(e.getMessage());
                }
                liveResult.setValue(result);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Result<User> result = new Result<>();
                result.setErrorMessage(t.getMessage());
                liveResult.setValue(result);
            }
        });
        return liveResult;
    }

    /**
     * Delegates building or looking up the instance to FactoryMethods.getUserRepository.
     */
    public static UserRepository getInstance() {
        return FactoryMethods.getUserRepository();
    }

    /**
     * Passes along whatever currentUser holds at call time, including null when no sign-in has set
     * it.
     */
    public void saveSession(Context context) {
        UtilityMethods.saveLoggedInUser(context, currentUser);
    }

    /**
     * Overwrites currentUser with the stored user, replacing any user set earlier in this process.
     */
    public void loadSession(Context context) {
        currentUser = UtilityMethods.getLoggedInUser(context);
    }

    public LiveData<Result<ResponseBody>> updateToken(int user_id,String token){
        final MutableLiveData<Result<ResponseBody>> liveData = new MutableLiveData<>();
        // user_id and token go unchanged to WebService.tokenUpdate, and the raw body is returned
        // unread.
        webService.tokenUpdate(user_id,token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    liveData.setValue(new Result<>(response.body()));
                }
                else {
                    try {
                        Result<ResponseBody> jsonStringResult = new Result<>();
                        jsonStringResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(jsonStringResult);
                    } catch (IOException e) {
                        // Logged under the tag "Constraints", as in getEmployee and getBranch.
                        AppLog.updateLogToServer(e, "Constraints", null);
                        Result<ResponseBody> jsonStringResult = new Result<>();
                        jsonStringResult.setErrorMessage(e.getMessage());
                        liveData.setValue(jsonStringResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Result<ResponseBody> jsonStringResult = new Result<>();
                jsonStringResult.setErrorMessage(t.getMessage());
                liveData.setValue(jsonStringResult);
            }
        });
        return liveData;
    }

    public LiveData<Result<List<Employee>>> getEmployee(int branchId,int type){
        final MutableLiveData<Result<List<Employee>>> liveData = new MutableLiveData<>();
        // Both branchId and type are forwarded unchanged to WebService.getEmployees.
        webService.getEmployees(branchId,type).enqueue(new Callback<List<Employee>>() {
            @Override
            public void onResponse(Call<List<Employee>> call, Response<List<Employee>> response) {
                if (response.isSuccessful()){
                    liveData.setValue(new Result<>(response.body()));
                }
                else {
                    try {
                        Result<List<Employee>> jsonStringResult = new Result<>();
                        jsonStringResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(jsonStringResult);
                    } catch (IOException e) {
                        AppLog.updateLogToServer(e, "Constraints", null);
                        Result<List<Employee>> jsonStringResult = new Result<>();
                        jsonStringResult.setErrorMessage(e.getMessage());
                        liveData.setValue(jsonStringResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Employee>> call, Throwable t) {
                Result<List<Employee>> jsonStringResult = new Result<>();
                jsonStringResult.setErrorMessage(t.getMessage());
                liveData.setValue(jsonStringResult);
            }
        });
        return liveData;
    }
    public LiveData<Result<List<Branch>>> getBranch(){
        final MutableLiveData<Result<List<Branch>>> liveData = new MutableLiveData<>();
        // Takes no filter and returns the whole list that WebService.getBranches sends.
        webService.getBranches().enqueue(new Callback<List<Branch>>() {
            @Override
            public void onResponse(Call<List<Branch>> call, Response<List<Branch>> response) {
                if (response.isSuccessful()){
                    liveData.setValue(new Result<>(response.body()));
                }
                else {
                    try {
                        Result<List<Branch>> jsonStringResult = new Result<>();
                        jsonStringResult.setErrorMessage(response.errorBody().string());
                        liveData.setValue(jsonStringResult);
                    } catch (IOException e) {
                        AppLog.updateLogToServer(e, "Constraints", null);
                        Result<List<Branch>> jsonStringResult = new Result<>();
                        jsonStringResult.setErrorMessage(e.getMessage());
                        liveData.setValue(jsonStringResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Branch>> call, Throwable t) {
                Result<List<Branch>> jsonStringResult = new Result<>();
                jsonStringResult.setErrorMessage(t.getMessage());
                liveData.setValue(jsonStringResult);            }
        });
        return liveData;
    }

    /**
     * Signs in with the PIN alone; unlike validateUser, it saves the session before observers get
     * the user.
     */
    public LiveData<Result<User>>pinValidate(String pin , Context context){
        MutableLiveData<Result<User>> liveResult = new MutableLiveData<>();
        webService.pinValidate(pin).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Result<User> result = new Result<>();
                if (response.isSuccessful()) {
                    currentUser = response.body();
                    // Saved before setValue, so the stored session already holds the user when
                    // observers react. The captured context is used after pinValidate has
                    // returned.
                    saveSession(context);
                    liveResult.setValue(new Result<>(currentUser));
                    return;
                }
                // As in validateUser, any exception raised while reading the error body becomes
                // the message.
                try {
                    result.setErrorMessage(response.errorBody().string());
                } catch (Exception e) {
                    result.setErrorMessage(e.getMessage());
                }
                liveResult.setValue(result);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Result<User> result = new Result<>();
                result.setErrorMessage(t.getMessage());
                liveResult.setValue(result);
            }
        });
        return liveResult;
    }
}
