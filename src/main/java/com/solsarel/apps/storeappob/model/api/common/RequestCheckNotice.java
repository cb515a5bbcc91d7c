/*
 * Request body for a notice check: a header string and an int login type, with isApp fixed to the
 * string "true". isApp has only a getter, so callers cannot change it.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestCheckNotice
{
    private String header;
    private final String isApp = "true";            // 一定給 true
    private int loginType;

    public RequestCheckNotice()
    {

    }

    public RequestCheckNotice(String header, int loginType)
    {
        this.header = header;
        this.loginType = loginType;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getIsApp() {
        return isApp;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
