/*
 * One registered tour point as returned by PatrolRepository.getLocation: a detail id, latitude,
 * longitude and serial number from the tour_detail_* keys.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class RegesteredLocation {
    @SerializedName("tour_detail_id")
    public int detailedNo;
    @SerializedName("tour_detail_latitude")
    public double slatitude;
    @SerializedName("tour_detail_longitude")
    public double slongitude;
    @SerializedName("tour_detail_sno")
    public int serialNo;
    /**
     * Not annotated, so it stays false unless it is set after parsing or the JSON has an
     * isVerified key.
     */
    public boolean isVerified;

}
