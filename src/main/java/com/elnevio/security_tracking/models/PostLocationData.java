/*
 * Body sent by PatrolRepository.postLocation: the user and branch ids, plus the tour's points as a
 * list under the "tour" key.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostLocationData {
    @SerializedName("user_id")
    public int userId;
    @SerializedName("branch_id")
    public int branchId;
    @SerializedName("tour")
    public List<LocationPoints> locationPoints;
}
