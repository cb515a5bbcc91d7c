/*
 * Gson target for a notice check reply: a message, a numeric result code and a list of result
 * entries, each pairing a type number with a list of message strings.
 */
package com.solsarel.apps.storeappob.model.api.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseCheckNotice implements Serializable {

    @SerializedName("Message")
    public String message;

    @SerializedName("ResultCode")
    public int resultCode;

    @SerializedName("Result")
    public List<result> result;

    public static class result {

        @SerializedName("Type")
        public int type;

        /**
         * Gson matches this key spelling exactly; if the reply has no such key, messageList stays
         * null.
         */
        @SerializedName("MesssageList")
        public ArrayList<String> messageList;
    }
}
