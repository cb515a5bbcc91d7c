/*
 * Login request built on RequestLoginBase. It adds a grant type fixed to "password" and passes the
 * device id, device token and user-info map to the base constructor.
 */
package com.solsarel.apps.storeappob.model.api.common;

import java.util.HashMap;

public class RequestLogin extends RequestLoginBase
{
    private final String grantType = "password";

    public RequestLogin()
    {

    }

    public RequestLogin(String deviceId, String deviceToken, HashMap<String, String> dynamicUserInfo)
    {
        super(deviceId, deviceToken, dynamicUserInfo);
    }

    public String getGrantType() {
        return grantType;
    }
}
