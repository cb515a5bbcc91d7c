/*
 * Password-reset request naming the customer and giving the new password twice. The two passwords
 * are stored as given and are not compared here.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestResetPassword {

    private String customerId;
    private String password;
    private String confirmPassword;

    public RequestResetPassword(String customerId, String password, String confirmPassword) {
        this.customerId = customerId;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
