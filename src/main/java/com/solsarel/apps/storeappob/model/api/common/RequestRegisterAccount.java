/*
 * Registration request carrying a mobile number, a password, its confirmation and an api value.
 * Every instance also carries a fixed no_recapcha of "1" and a platform of "app".
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestRegisterAccount {

    private final String no_recapcha = "1";
    private final String platform = "app";
    private String mobile;
    private String password;
    private String confirmPassword;
    private Integer apiValue;

    /**
     * Leaves the mobile number, both passwords and apiValue null; the two constants are still set.
     */
    public RequestRegisterAccount() {
    }

    public RequestRegisterAccount(String mobile, String password, String confirmPassword, Integer apiValue) {
        this.mobile = mobile;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.apiValue = apiValue;
    }

    public String getNo_recapcha() {
        return no_recapcha;
    }

    public String getPlatform() {
        return platform;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public Integer getApiValue() {
        return apiValue;
    }
}
