/*
 * One point of a tour, a latitude and longitude with its serial number mapped by Gson; the field
 * langitude carries the JSON "longitude" value.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class LocationPoints {
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double langitude;
    @SerializedName("sno")
    public int serialNo;
    public boolean isVerified;

    /**
     * The no-argument form leaves every field at its default of 0 or false.
     */
    public LocationPoints() {
    }

    /**
     * Takes its arguments in the order latitude, langitude, serial, and leaves isVerified false.
     */
    public LocationPoints(double latitude, double langitude,int serial) {
        this.latitude = latitude;
        this.langitude = langitude;
        this.serialNo = serial;
    }

}
