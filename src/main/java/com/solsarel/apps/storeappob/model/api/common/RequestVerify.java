/*
 * Adds a customer id and the verification code the user received to the mobile number and API
 * value of RequestSendBase, giving one request body. The four-argument constructor passes the
 * first two values to the base class before setting its own.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestVerify extends RequestSendBase {

    private String customerId;
    private String receivedVerificationCode;

    public RequestVerify() {
    }

    public RequestVerify(String mobile, Integer apiValue, String customerId, String receivedVerificationCode) {
        // Java requires this call first; it stores mobile and apiValue in the base class.
        super(mobile, apiValue);
        this.customerId = customerId;
        this.receivedVerificationCode = receivedVerificationCode;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getReceivedVerificationCode() {
        return receivedVerificationCode;
    }

    public void setReceivedVerificationCode(String receivedVerificationCode) {
        this.receivedVerificationCode = receivedVerificationCode;
    }
}
