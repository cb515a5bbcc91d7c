/*
 * JSON request body naming the project, device and platform, shared by both push calls. Gson
 * writes fields using their SerializedName keys.
 */
package com.solsarel.apps.storeappob.model.push;

import com.google.gson.annotations.SerializedName;

public class RequestPushBase {
    /*
     * 專案名稱
     */
    @SerializedName("project")
    private String project;

    /*
     * 裝置識別碼
     */
    @SerializedName("device")
    private String device;

    /*
     * Platform代碼
     */
    @SerializedName("platform")
    private int platform;

    public void setProject(String project) {
        this.project = project;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * An int field defaults to 0, so platform is sent as 0 unless it is set.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
