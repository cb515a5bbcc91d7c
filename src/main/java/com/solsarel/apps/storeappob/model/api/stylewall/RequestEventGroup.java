/*
 * Search request for event groups: a search key, a page index and page size for paging, and int
 * codes for status and sort order. Each is sent under its SerializedName key.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.google.gson.annotations.SerializedName;

public class RequestEventGroup {

    @SerializedName("SearchKey")
    private String searchKey;

    @SerializedName("PageIndex")
    private int pageIndex;

    @SerializedName("PageSize")
    private int pageSize;

    @SerializedName("Status")
    private int status;

    @SerializedName("SortMethod")
    private int sortMethod;

    /**
     * All values are stored as given; the status and sort codes are not checked against any list
     * here.
     */
    public RequestEventGroup(String searchKey, int pageIndex, int pageSize, int status, int sortMethod) {
        this.searchKey = searchKey;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.status = status;
        this.sortMethod = sortMethod;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getStatus() {
        return status;
    }

    public int getSortMethod() {
        return sortMethod;
    }
}
