/*
 * A branch's QR code with its id, label and hash, mapped by Gson from the qrcode_* and qr_label
 * keys.
 */
package com.elnevio.security_tracking.models;

import com.google.gson.annotations.SerializedName;

public class QRPoints {
    @SerializedName("qrcode_id")
    public int qrCodeId;
    @SerializedName("qr_label")
    public String qrLabel;
    @SerializedName("qrcode_hash")
    public String qrHashCode;
    @SerializedName("qrcode_branch_id")
    public int branchId;
    /**
     * Has no SerializedName, so Gson uses the field name itself; it starts at -1 in every instance
     * built through the default constructor.
     */
    public int isVerified = -1;
}
