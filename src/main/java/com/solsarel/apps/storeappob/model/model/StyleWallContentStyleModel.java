/*
 * Holds one style content screen's data: the style detail result, the recommended styles, and the
 * content id. Getters and setters only.
 */
package com.solsarel.apps.storeappob.model.model;

import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendStyles;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;

import java.util.ArrayList;
import java.util.List;

public class StyleWallContentStyleModel {
    private ResponseStyleContent.result styleContent;

    private List<ResponseRecommendStyles.result.contents> recommendStyleList;

    private String contentId;

    public StyleWallContentStyleModel() {
    }

    public ResponseStyleContent.result getStyleContent() {
        return styleContent;
    }

    /**
     * Null is ignored, so once a style result is set it can't be cleared; getStyleContent still
     * returns null until a first non-null set.
     */
    public void setStyleContent(ResponseStyleContent.result styleContent) {
        if (styleContent == null) return;

        this.styleContent = styleContent;
    }

    /**
     * Lazily creates and stores an empty list, so callers can add to the result directly and it is
     * never null.
     */
    public List<ResponseRecommendStyles.result.contents> getRecommendStyleList() {
        return (recommendStyleList == null) ? recommendStyleList = new ArrayList<>() : recommendStyleList;
    }

    /**
     * Null leaves the current list unchanged.
     */
    public void setRecommendStyleList(List<ResponseRecommendStyles.result.contents> recommendStyleList) {
        if (recommendStyleList == null) return;

        this.recommendStyleList = recommendStyleList;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
