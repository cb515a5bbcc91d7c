/*
 * Wraps an array of picture strings as the Pictures field of an upload request; it has no getters.
 */
package com.solsarel.apps.storeappob.model.api.questionnaire;

import com.google.gson.annotations.SerializedName;

public class RequestUploadPictures {

    @SerializedName("Pictures")
    private String[] pictures;

    public RequestUploadPictures() {
    }

    public RequestUploadPictures(String[] pictures) {
        this.pictures = pictures;
    }
}
