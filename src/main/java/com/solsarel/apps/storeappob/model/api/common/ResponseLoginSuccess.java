/*
 * Gson target for a successful login reply: the token fields (access token, type, lifetime,
 * refresh token) plus account flags and profile values. All fields are public and read directly.
 * Flags such as IsWholesaler and IsVip arrive as strings, so callers compare text, not booleans.
 */
package com.solsarel.apps.storeappob.model.api.common;

import com.google.gson.annotations.SerializedName;

public class ResponseLoginSuccess {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("token_type")
    public String tokenType;

    /**
     * Primitive int, so a reply without expires_in yields 0, not null.
     */
    @SerializedName("expires_in")
    public int expiresIn;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("Permission")
    public String permission;

    @SerializedName("IsWholesaler")
    public String isWholesaler;

    @SerializedName("reUserInfo")
    public String reUserInfo;

    @SerializedName("Mobile")
    public String mobile;

    @SerializedName("HasFBID")
    public String hasFBId;

    @SerializedName("HasLineID")
    public String hasLineId;

    @SerializedName("isNoMobile")
    public String isNoMobile;

    @SerializedName("CustomerId")
    public String customerId;

    @SerializedName("IsLogin")
    public String isLogin;

    @SerializedName("lastLoginDate")
    public String lastLoginDate;

    @SerializedName("IsVip")
    public String isVip;

    @SerializedName("UserName")
    public String userName;

    @SerializedName(".issued")
    public String issued;

    @SerializedName(".expires")
    public String expires;
}
