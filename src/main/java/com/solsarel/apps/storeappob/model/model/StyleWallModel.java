/*
 * Holds the style wall's page state: activity event groups, the style collection entries, and an
 * optional personal id with its profile. Both lists are created lazily and a null set never
 * replaces them. The id and profile are stored as given, so they can be set back to null.
 */
package com.solsarel.apps.storeappob.model.model;

import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonal;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseActivityEvents;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleCollection;

import java.util.ArrayList;
import java.util.List;

public class StyleWallModel {
    private List<ResponseActivityEvents.result.eventGroup> eventItemList;

    private List<ResponseStyleCollection.result.contents> styleCollectionList;

    /**
     * Stays null until set. Nothing here ties it to the profile field.
     */
    private String personalId = null;

    private ResponsePersonal.result profile = null;

    public StyleWallModel() {
    }

    /**
     * The first read stores a new empty list, so later reads and additions share one instance.
     */
    public List<ResponseActivityEvents.result.eventGroup> getEventItemList() {
        return (eventItemList == null) ? eventItemList = new ArrayList<>() : eventItemList;
    }

    /**
     * Null is ignored; to empty the list, pass an empty list instead.
     */
    public void setEventItemList(List<ResponseActivityEvents.result.eventGroup> eventItemList) {
        if (eventItemList == null) return;

        this.eventItemList = eventItemList;
    }

    public List<ResponseStyleCollection.result.contents> getStyleCollectionList() {
        return (styleCollectionList == null) ? styleCollectionList = new ArrayList<>() : styleCollectionList;
    }

    public void setStyleCollectionList(List<ResponseStyleCollection.result.contents> styleCollectionList) {
        if (styleCollectionList == null) return;

        this.styleCollectionList = styleCollectionList;
    }

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    public ResponsePersonal.result getProfile() {
        return profile;
    }

    /**
     * Unlike the list setters, null is stored as is.
     */
    public void setProfile(ResponsePersonal.result profile) {
        this.profile = profile;
    }
}
