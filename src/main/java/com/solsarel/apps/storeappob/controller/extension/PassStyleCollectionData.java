/*
 * Serializable holder for a person id, nickname, fan and follow counts and a view type. The fields
 * are set only through the constructor and read through getters, so the object can be passed
 * between components as a Serializable.
 */
package com.solsarel.apps.storeappob.controller.extension;

import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleFansAndFollowViewType;

import java.io.Serializable;

public class PassStyleCollectionData implements Serializable {

    private String personalId;
    private String nickname;
    private int fansCount;
    private int followCount;
    private StyleFansAndFollowViewType viewTypeFans;

    /**
     * Leaves the strings and view type null and both counts at 0.
     */
    public PassStyleCollectionData() {}

    public PassStyleCollectionData(String personalId, String nickname, int fansCount, int followCount, StyleFansAndFollowViewType viewTypeFans) {
        this.personalId = personalId;
        this.nickname = nickname;
        this.fansCount = fansCount;
        this.followCount = followCount;
        this.viewTypeFans = viewTypeFans;
    }

    public String getPersonalId() {
        return personalId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public StyleFansAndFollowViewType getViewTypeFans() {
        return viewTypeFans;
    }
}
