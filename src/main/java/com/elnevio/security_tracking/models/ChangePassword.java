/*
 * Pairs a user id with a new password, both kept as strings under the user_id and new_password
 * JSON keys.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class ChangePassword {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("new_password")
    public String newPassword;

}
