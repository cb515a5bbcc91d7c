/*
 * Forgot-password request that adds the user's name, and optionally an email, to the mobile number
 * and api value kept by RequestSendBase.
 */
package com.solsarel.apps.storeappob.model.api.account;

import com.solsarel.apps.storeappob.model.api.common.RequestSendBase;

public class RequestForgotPassword extends RequestSendBase {

    private String email;
    private String name;

    /**
     * Leaves email null; the four-argument constructor sets it.
     */
    public RequestForgotPassword(String mobile, Integer apiValue, String name) {
        super(mobile, apiValue);
        this.name = name;
    }

    public RequestForgotPassword(String mobile, Integer apiValue, String email, String name) {
        super(mobile, apiValue);
        this.email = email;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
