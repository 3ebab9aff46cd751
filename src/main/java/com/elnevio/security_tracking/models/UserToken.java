/*
 * Pairs a user id with a notification token under the user_id and notification_token keys.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class UserToken {
    @SerializedName("user_id")
    public int userId;
    @SerializedName("notification_token")
    public String token;
}
