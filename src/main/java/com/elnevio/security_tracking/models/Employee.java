/*
 * Describes an employee by user id, display name and login name, mapped by Gson from JSON, and
 * toString returns the name.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class Employee{
    /**
     * Sets only the name, so securityId stays 0 and loginName stays null.
     */
    public Employee(String securityName) {
        this.securityName = securityName;
    }

    @SerializedName("user_id")
    public int securityId;
    @SerializedName("app_employee_name")
    public String securityName;
    @SerializedName("login_name")
    public String loginName;



    @Override
    public String toString() {
        return securityName;
    }
}
