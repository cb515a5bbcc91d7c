/*
 * Common push response with a result code and a message of any JSON shape.
 */
package com.solsarel.apps.storeappob.model.push;

import com.google.gson.annotations.SerializedName;

public class ResponsePushBase {
    /*
     * ResultCode
     */
    @SerializedName("ResultCode")
    public int resultCode;

    /**
     * Declared as Object, so Gson fills it with a String, Double, List or map, matching the JSON
     * type.
     */
    @SerializedName("Message")
    public Object message;

    public Object getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }
}
