package com.solsarel.apps.storeappob.model.api.styleuser;

import com.google.gson.annotations.SerializedName;

public class RequestUploadAvatar {

    /**
     * The JPEG image as a Base64 string without line breaks.
     */
    @SerializedName("Base64Image")
    private String base64Image;

    public RequestUploadAvatar(String base64Image) {
        this.base64Image = base64Image;
    }

    public String getBase64Image() {
        return base64Image;
    }
}
