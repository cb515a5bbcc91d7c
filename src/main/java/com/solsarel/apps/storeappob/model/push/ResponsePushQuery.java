/*
 * Query response that adds the list of push messages; the list is null when "Messages" is absent.
 */
package com.solsarel.apps.storeappob.model.push;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponsePushQuery extends ResponsePushBase {
    /*
     * Message清單
     */
    @SerializedName("Messages")
    public List<String> messages;
}
