/*
 * Update request body that adds an action code and a push message id to the base fields; Gson also
 * serializes the inherited fields.
 */
package com.solsarel.apps.storeappob.model.push;

import com.google.gson.annotations.SerializedName;

public class RequestPushUpdate extends RequestPushBase {

    /*
     * 動作碼
     */
    @SerializedName("action")
    private int action;

    /*
     * Push訊息識別字串
     */
    @SerializedName("message")
    private String mid;

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
