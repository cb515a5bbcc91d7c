/*
 * Third-party registration request. The five-argument constructor hands the account, password,
 * phone country code and phone API value to RequestRegisterAccount and keeps the dynamicUId map
 * here. The no-argument constructor leaves that map null.
 */
package com.solsarel.apps.storeappob.model.api.common;

import java.util.HashMap;

/**
 * 第三方註冊的額外欄位
 */
public class RequestRegisterThreeParty extends RequestRegisterAccount
{
    private HashMap<String, String> dynamicUId;

    public RequestRegisterThreeParty()
    {

    }

    public RequestRegisterThreeParty(String account, String password, String phoneCountryCode, Integer phoneApiValue, HashMap<String, String> dynamicUId)
    {
        super(account, password, phoneCountryCode, phoneApiValue);
        this.dynamicUId = dynamicUId;
    }

    public HashMap<String, String> getDynamicUId()
    {
        return this.dynamicUId;
    }

    public void setDynamicUId(HashMap<String, String> dynamicUId)
    {
        this.dynamicUId = dynamicUId;
    }
}
