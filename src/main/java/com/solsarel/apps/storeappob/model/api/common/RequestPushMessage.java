/*
 * Names a push message and a device by id. The SerializedName annotations make Gson use the JSON
 * keys PushMessageId and DeviceId in place of the field names. Both fields stay null until the
 * constructor or the setters set them.
 */
package com.solsarel.apps.storeappob.model.api.common;

import com.google.gson.annotations.SerializedName;

public class RequestPushMessage
{
    @SerializedName("PushMessageId")
    private String pushMid;

    @SerializedName("DeviceId")
    private String deviceId;

    public RequestPushMessage()
    {

    }

    public RequestPushMessage(String pushMid, String deviceId)
    {
        this.pushMid = pushMid;
        this.deviceId = deviceId;
    }

    public void setPushMid(String pushMid)
    {
        this.pushMid = pushMid;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getPushMid()
    {
        return this.pushMid;
    }

    public String getDeviceId()
    {
        return this.deviceId;
    }
}
