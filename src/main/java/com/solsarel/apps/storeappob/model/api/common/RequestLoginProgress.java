/*
 * Request body that reports login progress: a header string plus three fixed values, type "1",
 * loginFrom "4" and userAgent. Only the header can change after construction.
 */
package com.solsarel.apps.storeappob.model.api.common;

import android.os.Build;

public class RequestLoginProgress
{
    private String header;
    private final String type = "1";
    private final String loginFrom = "4";
    /**
     * Holds the device's Android release string, read when each instance is created.
     */
    private final String userAgent = Build.VERSION.RELEASE;

    public  RequestLoginProgress()
    {

    }

    public RequestLoginProgress(String header)
    {
        this.header = header;
    }

    public String getType()
    {
        return this.type;
    }

    public String getLoginFrom()
    {
        return this.loginFrom;
    }

    public String getUserAgent()
    {
        return this.userAgent;
    }

    public String getHeader()
    {
        return this.header;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }
}
