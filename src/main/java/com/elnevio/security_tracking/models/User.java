/*
 * A signed-in user as returned by validateUser and pinValidate: id, name, level, branch id and
 * name, and title, each mapped by Gson from its JSON key.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("user_id")
    public int userId;
    @SerializedName("username")
    public String userName;
    @SerializedName("level")
    public int level;
    @SerializedName("branch_id")
    public int branchId;
    @SerializedName("branch_name")
    public String branchName;
    @SerializedName("user_title")
    public String title;

    /**
     * The full form, which sets every field.
     */
    public User(int userId, String userName, int level, int branchId,String branchName,String title) {
        this.userId = userId;
        this.userName = userName;
        this.level = level;
        this.branchId = branchId;
        this.branchName = branchName;
        this.title = title;
    }

    /**
     * Same as the first form but without level, which therefore stays 0.
     */
    public User(int userId, String userName, int branchId,String branchName,String title) {
        this.userId = userId;
        this.userName = userName;
        this.branchId = branchId;
        this.branchName = branchName;
        this.title = title;
    }

}
