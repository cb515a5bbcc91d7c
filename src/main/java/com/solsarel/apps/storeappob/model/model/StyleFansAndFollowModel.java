/*
 * Holds state for a target user's fans and following screen: the raw follow-collection results
 * from the API and the display items built from them, each kept in separate lists for fans and
 * followed users. Every field starts null and changes only through its setter, which stores the
 * given reference as is.
 */
package com.solsarel.apps.storeappob.model.model;

import com.solsarel.apps.storeappob.controller.extension.item.IStyleItem;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponseViewFollowCollection;

import java.util.List;

public class StyleFansAndFollowModel {

    /**
     * 目標用戶ID
     */
    private String personalId = null;

    /**
     * 粉絲
     */
    private List<IStyleItem> fansItemList = null;

    /**
     * 自身追蹤者
     */
    private List<IStyleItem> followItemList = null;


    /**
     * 原始粉絲結果
     */
    private List<ResponseViewFollowCollection.result.contents> fansList = null;

    /**
     * 原始自身追蹤者結果
     */
    private List<ResponseViewFollowCollection.result.contents> followList = null;

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    /**
     * Returns null until set, since the getters here create no empty list.
     */
    public List<IStyleItem> getFansItemList() {
        return fansItemList;
    }

    public void setFansItemList(List<IStyleItem> fansItemList) {
        this.fansItemList = fansItemList;
    }

    public List<IStyleItem> getFollowItemList() {
        return followItemList;
    }

    public void setFollowItemList(List<IStyleItem> followItemList) {
        this.followItemList = followItemList;
    }

    /**
     * Holds the raw API rows; the matching item list is filled separately, and nothing here keeps
     * the two in step.
     */
    public List<ResponseViewFollowCollection.result.contents> getFansList() {
        return fansList;
    }

    public void setFansList(List<ResponseViewFollowCollection.result.contents> fansList) {
        this.fansList = fansList;
    }

    public List<ResponseViewFollowCollection.result.contents> getFollowList() {
        return followList;
    }

    public void setFollowList(List<ResponseViewFollowCollection.result.contents> followList) {
        this.followList = followList;
    }
}
