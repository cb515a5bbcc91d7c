/*
 * Request naming one content item by id, together with two int codes, sent under the JSON keys
 * ContentId, Type and Method.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.google.gson.annotations.SerializedName;

public class RequestSetContentEvent {

    @SerializedName("ContentId")
    private String contentId;

    /**
     * A SetContentRepo.TYPE value.
     */
    @SerializedName("Type")
    private int type;

    /**
     * A SetContentRepo.METHOD value.
     */
    @SerializedName("Method")
    private int method;

    /**
     * The codes are stored without any range check.
     */
    public RequestSetContentEvent(String contentId, int type, int method) {
        this.contentId = contentId;
        this.type = type;
        this.method = method;
    }

    public String getContentId() {
        return contentId;
    }

    public int getType() {
        return type;
    }

    public int getMethod() {
        return method;
    }
}
