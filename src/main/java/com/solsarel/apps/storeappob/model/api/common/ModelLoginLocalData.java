/*
 * Log-in data kept on the device: customer id, access token, refresh token and an optional
 * account. It implements Serializable, so the whole object can be written and read back as one
 * value.
 */
package com.solsarel.apps.storeappob.model.api.common;

import java.io.Serializable;

public class ModelLoginLocalData implements Serializable {

    private final String customerId;
    private final String accessToken;
    private final String refreshToken;
    /**
     * Not final, because only the four-argument constructor sets it; it stays null after the
     * three-argument one.
     */
    private String account;

    public ModelLoginLocalData(String customerId, String accessToken, String refreshToken) {
        this.customerId = customerId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public ModelLoginLocalData(String customerId, String accessToken, String refreshToken, String account) {
        this(customerId, accessToken, refreshToken);
        this.account = account;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccount() {
        return account;
    }
}
