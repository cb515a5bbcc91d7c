/*
 * Reads a style reply holding a member id, a model number, a total count and Content, a list whose
 * element type is left open.
 */
package com.solsarel.apps.storeappob.model.api.questionnaire;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseGetStyle {

    @SerializedName("MemberID")
    private String memberId;

    @SerializedName("Model")
    private int model;

    @SerializedName("TotalCount")
    private int totalCount;

    /**
     * With List<?>, Gson fills elements with its default types, for example maps for JSON objects
     * and doubles for numbers.
     */
    @SerializedName("Content")
    private List<?> content;

    public String getMemberId() {
        return memberId;
    }

    public int getModel() {
        return model;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<?> getContent() {
        return content;
    }
}
