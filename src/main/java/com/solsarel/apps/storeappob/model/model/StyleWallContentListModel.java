/*
 * Holds one event group's id and its content items; the item list is never handed out as null.
 */
package com.solsarel.apps.storeappob.model.model;

import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventGroup;

import java.util.ArrayList;
import java.util.List;

public class StyleWallContentListModel {
    private String groupId;

    private List<ResponseEventGroup.result.contents> itemList;

    /**
     * The empty list made here is stored, so later reads return the same instance.
     */
    public List<ResponseEventGroup.result.contents> getItemList() {
        return (itemList == null) ? itemList = new ArrayList<>() : itemList;
    }

    /**
     * Passing null leaves the existing list in place.
     */
    public void setItemList(List<ResponseEventGroup.result.contents> itemList) {
        if (itemList == null) return;

        this.itemList = itemList;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
