/*
 * Shared fields for login requests. Some are fixed: a client id, a client secret, a no-recaptcha
 * flag of 1 and the platform "android". Others vary per call: the device id, the device token and
 * an optional map of extra user info. The fixed values are final with getters only, and a
 * constructor or setter sets the varying ones.
 */
package com.solsarel.apps.storeappob.model.api.common;

import java.util.HashMap;

public class RequestLoginBase
{
    private final String clientId = "YOUR_CLIENT_ID";
    private final String clientSecret = "YOUR_CLIENT_SECRET";
    private final int noRecaptcha = 1;
    private final String devicePlatform = "android";
    private String deviceId;
    private String deviceToken;
    /**
     * The map is kept without copying, so a caller's later edits show up here.
     */
    private HashMap<String, String> dynamicUserInfo;

    public RequestLoginBase()
    {

    }

    /**
     * This form leaves dynamicUserInfo null.
     */
    public RequestLoginBase(String deviceId, String deviceToken) {
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
    }

    public RequestLoginBase (String deviceId, String deviceToken, HashMap<String, String> dynamicUserInfo)
    {
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.dynamicUserInfo = dynamicUserInfo;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * The int constant 1 is boxed into an Integer on return.
     */
    public Integer getNoRecaptcha() {
        return noRecaptcha;
    }

    public String getDevicePlatform() { return devicePlatform; }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public HashMap<String, String> getDynamicUserInfo() {
        return dynamicUserInfo;
    }

    public void setDynamicUserInfo(HashMap<String, String> dynamicUserInfo) {
        this.dynamicUserInfo = dynamicUserInfo;
    }
}
