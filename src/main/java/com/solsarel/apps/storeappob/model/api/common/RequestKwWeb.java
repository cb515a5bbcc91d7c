/*
 * Holds one return URL, set only by the constructor. It stays null after the no-argument
 * constructor.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestKwWeb
{
    private String returnurl;

    public RequestKwWeb()
    {

    }

    public RequestKwWeb(String returnurl)
    {
        this.returnurl = returnurl;
    }

    public String getReturnurl() {
        return returnurl;
    }
}
