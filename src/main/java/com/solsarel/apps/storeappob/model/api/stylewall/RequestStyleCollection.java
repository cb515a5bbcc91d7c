/*
 * Paging request for style collections: a page number, an item count per page, and int codes for
 * the filter and the sort order. They are sent as Page, Count, FilterValue and SortMethod.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.google.gson.annotations.SerializedName;

public class RequestStyleCollection {

    @SerializedName("Page")
    private int page;

    @SerializedName("Count")
    private int count;

    @SerializedName("FilterValue")
    private int filterValue;

    @SerializedName("SortMethod")
    private int sortMethod;

    /**
     * All four values are stored as given, with no checks.
     */
    public RequestStyleCollection(int page, int count, int filterValue, int sortMethod) {
        this.page = page;
        this.count = count;
        this.filterValue = filterValue;
        this.sortMethod = sortMethod;
    }

    public int getPage() {
        return page;
    }

    public int getCount() {
        return count;
    }

    public int getFilterValue() {
        return filterValue;
    }

    public int getSortMethod() {
        return sortMethod;
    }
}
