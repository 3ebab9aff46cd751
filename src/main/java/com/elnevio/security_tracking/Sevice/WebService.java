/*
 * Declares the backend's HTTP calls for Retrofit. Every path is api.php, with the operation picked
 * by the action query parameter, resolved against the base URL of the Retrofit instance that
 * implements this interface. Each method returns an unexecuted Call that the caller must execute
 * or enqueue. @Field values go form-encoded in the request body, while @Query values are added to
 * the URL even on POST requests.
 */
package com.elnevio.security_tracking.Sevice;

import com.elnevio.security_tracking.models.Branch;
import com.elnevio.security_tracking.models.CallPersons;
import com.elnevio.security_tracking.models.ChangePassword;
import com.elnevio.security_tracking.models.CreateCheckPoints;
import com.elnevio.security_tracking.models.Employee;
import com.elnevio.security_tracking.models.PostLocationData;
import com.elnevio.security_tracking.models.QRPoints;
import com.elnevio.security_tracking.models.RegesteredLocation;
import com.elnevio.security_tracking.models.SecurityImage;
import com.elnevio.security_tracking.models.TourStatus;
import com.elnevio.security_tracking.models.User;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface WebService {

    /**
     * The credentials travel as form fields in the body, not in the URL.
     */
    @FormUrlEncoded
    @POST("api.php?action=login")
    Call<User> validateUser(@Field("login_id") String login_id, @Field("password") String password);

    /**
     * An empty relative path resolves to the base URL itself, with the pin sent as a query
     * parameter.
     */
    @POST("")
    Call<User> pinValidate(@Query("pin") String pin);

    @GET("api.php?action=get_tour_info")
    Call<List<RegesteredLocation>> getLocation(@Query("branch_id") int branch_id);

    @GET("api.php?action=token_update")
    Call<ResponseBody> tokenUpdate(@Query("user_id") int user_id, @Query("notification_token") String notification_token);

    /**
     * All four ids go in the query string, and the POST carries no body; closeTrip below works the
     * same way.
     */
    @POST("api.php?action=create_checkpoint")
    Call<CreateCheckPoints> createCheckpoint(@Query("user_id") int user_id, @Query("branch_id") int branch_id, @Query("tour_id") int tour_Id, @Query("qrcode_id") int qrcode_id);

    @GET("api.php?action=branch_contact_details")
    Call<List<CallPersons>> getCallPerson(@Query("branch_id") int branch_id);

    @FormUrlEncoded
    @POST("api.php?action=change_password")
    Call<ChangePassword> getChangePassword(@Field("user_id") int user_id, @Field("old_password") String oldPassword, @Field("new_password") String newPassword);

    @FormUrlEncoded
    @POST("api.php?action=update_tour_status")
    Call<TourStatus> updateTourStatus(@Field("user_id") int user_id, @Field("status") int status, @Field("tour_type") String tour_type);

    /**
     * The unnamed part must carry its own Content-Disposition header, while user_id and tour_id
     * become form parts named by their annotations.
     */
    @Multipart
    @POST("api.php?action=update_tour_image")
    Call<ResponseBody> uploadSecurityImage(@Part MultipartBody.Part part, @Part("user_id") RequestBody user_id, @Part("tour_id") RequestBody tour_id);

    @GET("api.php?action=list_employee")
    Call<List<Employee>> getEmployees(@Query("branch_id") int branch_id, @Query("emp_level") int emp_level);

    @POST("api.php?action=update_tour_close_status")
    Call<ResponseBody> closeTrip(@Query("user_id") int userId, @Query("status") int status, @Query("tour_id") int tour_Id);

    @GET("api.php?action=get_qr_info")
    Call<List<QRPoints>> getQRInfo(@Query("branch_id") int branch_id);

    /**
     * The body object is turned into the request body by whichever converter the Retrofit instance
     * is built with.
     */
    @POST("api.php?action=register_location")
    Call<ResponseBody> postLocation(@Body PostLocationData postLocationData);

    @GET("api.php?action=get_branches")
    Call<List<Branch>> getBranches();

    /**
     * Same action as uploadSecurityImage, but the image data travels as a converted body object
     * instead of multipart parts.
     */
    @POST("api.php?action=update_tour_image")
    Call<ResponseBody> updateSecurityImage(@Body SecurityImage securityImage);

}
