/*
 * Holds a mobile number and an API value that subclasses such as RequestVerify fill through the
 * two-argument constructor; both are reference types, so either may stay null when unset.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestSendBase {

    private String mobile;
    private Integer apiValue;

    public RequestSendBase() {
    }

    public RequestSendBase(String mobile, Integer apiValue) {
        this.mobile = mobile;
        this.apiValue = apiValue;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getApiValue() {
        return apiValue;
    }

    public void setApiValue(Integer apiValue) {
        this.apiValue = apiValue;
    }
}
