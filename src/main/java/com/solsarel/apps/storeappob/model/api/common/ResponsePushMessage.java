/*
 * Reads a push message reply whose Result object holds one JsonData string. Callers reach it
 * through getPushResult().getJsonData(); getPushResult returns null when the reply has no Result.
 */
package com.solsarel.apps.storeappob.model.api.common;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponsePushMessage extends ResponseBase implements Serializable {

    @SerializedName("Result")
    private result pushResult;

    public result getPushResult() {
        return pushResult;
    }

    public static class result {

        @SerializedName("JsonData")
        private String jsonData;

        public String getJsonData() {
            return jsonData;
        }
    }
}
