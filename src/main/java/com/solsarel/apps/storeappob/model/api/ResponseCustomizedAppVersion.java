/*
 * Models the app version reply. Gson reads the Result object into the nested result class, which
 * holds per-platform version strings and timestamps. Callers reach it through getResult and then
 * getAndroid.
 */
package com.solsarel.apps.storeappob.model.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseCustomizedAppVersion extends ResponseBase implements Serializable
{
    public static class result implements Serializable
    {
        @SerializedName("Android")
        private String android;

        @SerializedName("iOS")
        private String ios;

        @SerializedName("AndroidTimeStamp")
        private String androidTimestamp;

        @SerializedName("iOSTimeStamp")
        private String iosTimestamp;

        public String getAndroid()
        {
            return this.android;
        }
    }

    /**
     * This stays null when the reply has no Result key.
     */
    @SerializedName("Result")
    private result result;

    public ResponseCustomizedAppVersion.result getResult()
    {
        return this.result;
    }
}
