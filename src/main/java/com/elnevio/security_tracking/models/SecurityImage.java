/*
 * An image of a tour tied to a user id and a tour id, usable both as a Gson body and as
 * WorkManager Data. toWorkerData and fromWorkerData share the same three keys, so a round trip
 * keeps every value.
 */
package com.elnevio.security_tracking.models;

import androidx.work.Data;

import com.google.gson.annotations.SerializedName;

public class SecurityImage {
    @SerializedName("tour_image")
    public String securityImage;
    @SerializedName("user_id")
    public int securityId;
    @SerializedName("tour_id")
    public int tourId;

    public SecurityImage(String securityImage){
        this.securityImage = securityImage;
    }

    public SecurityImage(){}

    /**
     * A missing int key comes back as -1, and a missing tour_image comes back as null.
     */
    public static SecurityImage fromWorkerData(Data data){
        SecurityImage security = new SecurityImage();
        security.securityId = data.getInt("user_id",-1);
        security.securityImage = data.getString("tour_image");
        security.tourId = data.getInt("tour_id",-1);
        return security;
    }

    /**
     * Writes the fields under the keys that fromWorkerData reads.
     */
    public Data toWorkerData(){
        Data.Builder builder = new Data.Builder();
        builder.putInt("user_id",securityId).
                putString("tour_image",securityImage).putInt("tour_id",tourId);
        return builder.build();
    }
}
