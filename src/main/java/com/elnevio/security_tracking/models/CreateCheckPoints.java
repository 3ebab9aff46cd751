/*
 * Holds one checkpoint as returned by createCheckPoints: an int id plus the tour, employee, branch
 * and QR code ids kept as strings, each mapped by Gson from its app_checkpoint_* key.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class CreateCheckPoints {

    @SerializedName("app_checkpoint_id")
    public int checkPointId;
    @SerializedName("app_checkpoint_tour_id")
    public String checkTourId;
    @SerializedName("app_checkpoint_employee_id")
    public String checkEmployeeId;
    @SerializedName("app_checkpoint_branch_id")
    public String checkBranchId;
    @SerializedName("app_checkpoint_qrcode_id")
    public String checkQrcodeId;



    }
