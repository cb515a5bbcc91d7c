/*
 * Request body asking for a person's collection. It holds the person id, a view type, a count and
 * a page number.
 */
package com.solsarel.apps.storeappob.model.api.styleuser;

import com.google.gson.annotations.SerializedName;

public class RequestCollection {

    @SerializedName("PersonalId")
    private String personalId;

    /**
     * Gson always writes primitive ints, so an unset field goes out as 0.
     */
    @SerializedName("ViewType")
    private int viewType;

    @SerializedName("Count")
    private int count;

    @SerializedName("Page")
    private int page;

    public RequestCollection() {
    }

    /**
     * The arguments run personalId, viewType, count, page; the compiler cannot tell the three ints
     * apart, so swapped values go unnoticed.
     */
    public RequestCollection(String personalId, int viewType, int count, int page) {
        this.personalId = personalId;
        this.viewType = viewType;
        this.count = count;
        this.page = page;
    }

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
