/*
 * Holds one style-wall event content screen's data: the event detail result, the recommended
 * events, and the content id. Getters and setters only; the fields don't depend on each other.
 */
package com.solsarel.apps.storeappob.model.model;

import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendEvents;

import java.util.ArrayList;
import java.util.List;

public class StyleWallContentEventModel {
    private ResponseEventContent.result eventContent;

    private List<ResponseRecommendEvents.result.contents> recommendEventList;

    private String contentId;

    public StyleWallContentEventModel() {
    }

    public ResponseEventContent.result getEventContent() {
        return eventContent;
    }

    public void setEventContent(ResponseEventContent.result eventContent) {
        this.eventContent = eventContent;
    }

    /**
     * Creates and keeps an empty list on first read, so callers never get null and anything they
     * add to the returned list stays in the model.
     */
    public List<ResponseRecommendEvents.result.contents> getRecommendEventList() {
        return (recommendEventList == null) ? recommendEventList = new ArrayList<>() : recommendEventList;
    }

    /**
     * Null is ignored and the current list is kept, while setEventContent does store null.
     */
    public void setRecommendEventList(List<ResponseRecommendEvents.result.contents> recommendEventList) {
        if (recommendEventList == null) return;

        this.recommendEventList = recommendEventList;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
