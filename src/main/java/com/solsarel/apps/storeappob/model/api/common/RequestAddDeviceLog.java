/*
 * Body of a device-log request, with each field sent under the capitalized JSON key given in its
 * SerializedName. It carries the customer id, the OS and app versions, the device id, name and FCM
 * token, and the code of the logged event.
 */
package com.solsarel.apps.storeappob.model.api.common;

import com.google.gson.annotations.SerializedName;

public class RequestAddDeviceLog {

    @SerializedName("CustomerId")
    private String customerId;

    @SerializedName("OsVersion")
    private String osVersion;

    @SerializedName("AppVersion")
    private String appVersion;

    @SerializedName("DeviceId")
    private String deviceId;

    @SerializedName("FcmToken")
    private String fcmToken;

    @SerializedName("DeviceName")
    private String deviceName;

    /**
     * One of the DeviceIDEvent values.
     */
    @SerializedName("Event")
    private int event;

    /**
     * Every value is stored as given: nothing is checked or filled in here, so the caller supplies
     * all seven fields, including the event code.
     */
    public RequestAddDeviceLog(String customerId, String osVersion, String appVersion, String deviceId,
                               String fcmToken, String deviceName, int event) {
        this.customerId = customerId;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.fcmToken = fcmToken;
        this.deviceName = deviceName;
        this.event = event;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getEvent() {
        return event;
    }
}
