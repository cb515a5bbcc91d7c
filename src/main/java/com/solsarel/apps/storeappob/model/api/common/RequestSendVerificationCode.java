/*
 * Verification-code request that adds the target customer id to RequestSendBase's mobile number
 * and api value.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestSendVerificationCode extends RequestSendBase {

    private String customerId;

    public RequestSendVerificationCode(String mobile, Integer apiValue, String customerId) {
        super(mobile, apiValue);
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }
}
