/*
 * Holds one contact's name, designation, mobile number and branch, which Gson reads from the
 * app_employee_*, designation and branch_name keys.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class CallPersons {

    @SerializedName("app_employee_name")
    public String name;
    @SerializedName("designation")
    public String designation;
    @SerializedName("app_employee_mobile_no")
    public String mobileNumber;
    @SerializedName("branch_name")
    public String branchName;

    /**
     * Sets three of the four fields, so branchName stays null unless Gson or a caller fills it.
     */
    public CallPersons(String name, String designation, String mobileNumber) {
        this.name = name;
        this.designation = designation;
        this.mobileNumber = mobileNumber;
    }
}
