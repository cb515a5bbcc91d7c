/*
 * Models the reply to a forgot-password send. Gson maps the Result object onto the nested result
 * class. That class gives the customer id, whether the message was sent and the send count, and
 * callers read it through getSendResult.
 */
package com.solsarel.apps.storeappob.model.api.account;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseCustomizedSendForgotPassword extends ResponseBase implements Serializable
{
    public static class result
    {
        @SerializedName("Id")
        private String customerId;

        @SerializedName("HasSend")
        private boolean hasSend;

        @SerializedName("SendCount")
        private int sendCount;

        public String getCustomerId()
        {
            return this.customerId;
        }

        public boolean isHasSend()
        {
            return this.hasSend;
        }

        public int getSendCount()
        {
            return this.sendCount;
        }
    }

    /**
     * The field name differs from the JSON key, and the annotation binds it to Result. Renaming
     * the field therefore does not change parsing.
     */
    @SerializedName("Result")
    private result sendResult;

    public ResponseCustomizedSendForgotPassword.result getSendResult()
    {
        return this.sendResult;
    }
}
