/*
 * Common envelope of API replies: Gson fills message, reasonCode and resultCode from the JSON keys
 * Message, ReasonCode and ResultCode, and subclasses add a Result body.
 */
package com.solsarel.apps.storeappob.model.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseBase implements Serializable
{
    @SerializedName("Message")
    public String message;

    @SerializedName("ReasonCode")
    public String reasonCode;

    /**
     * If a reply omits ResultCode, this keeps the int default of 0.
     */
    @SerializedName("ResultCode")
    public int resultCode;

    public String getMessage()
    {
        return this.message;
    }
    public int getResultCode() { return this.resultCode; }
    public String getReasonCode() {
        return this.reasonCode;
    }
}
