/*
 * Gson fills branchName and branchId from the branch_name and branch_id keys, and toString returns
 * the name, so string conversions show it.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class Branch {

    @SerializedName("branch_name")
    public String branchName;
    @SerializedName("branch_id")
    public int branchId;

    @Override
    public String toString() {
        return branchName;
    }
}
