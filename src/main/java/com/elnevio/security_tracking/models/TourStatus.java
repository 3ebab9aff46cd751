/*
 * Reply of updateLocationStatus: the tour's status code, its start time as text, and the tour id.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class TourStatus {
    @SerializedName("tour_status")
    public int tourStatus;
    @SerializedName("tour_start_time")
    public String startTime;
    @SerializedName("tour_id")
    public int tourId;
}
