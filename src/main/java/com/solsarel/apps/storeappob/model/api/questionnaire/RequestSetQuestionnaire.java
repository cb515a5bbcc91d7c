/*
 * Builds the request body that saves questionnaire answers: a model number, a total count and a
 * list of content entries, each with a sequence number, a class string and an answer. Answers
 * arrive as org.json JSONObject and are turned into Gson's JsonElement, so a Gson serializer
 * writes them as nested JSON. Callers fill each content entry through its setters, then pass the
 * list to the constructor or to setContent.
 */
package com.solsarel.apps.storeappob.model.api.questionnaire;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class RequestSetQuestionnaire {

    @SerializedName("Model")
    private int model;

    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("Content")
    private List<content> content;

    public RequestSetQuestionnaire() {
    }

    /**
     * Keeps a reference to the given list, so later edits to that list change the request.
     */
    public RequestSetQuestionnaire(int model, int totalCount, List<content> content) {
        this.model = model;
        this.totalCount = totalCount;
        this.content = content;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<content> getContent() {
        return content;
    }

    public void setContent(List<content> content) {
        this.content = content;
    }

    public static class content {

        @SerializedName("Sequence")
        private int sequence;

        /**
         * Held as Gson's own tree, so the request carries the answer's JSON itself rather than the
         * fields of an org.json object.
         */
        @SerializedName("Answer")
        private JsonElement answer;

        /**
         * Carries an underscore because class is a Java keyword; the JSON key stays Class.
         */
        @SerializedName("Class")
        private String _class;

        public JsonElement getAnswer() {
            return answer;
        }

        public void setAnswer(JSONObject answer) {
            // Goes through JSON text: toString() renders the org.json object and JsonParser
            // rebuilds it as a Gson tree, so {"a":1} becomes a JsonObject with a set to 1. A null
            // argument clears the answer.
            this.answer = answer == null ? null : JsonParser.parseString(answer.toString());
        }

        public String get_class() {
            return _class;
        }

        public void set_class(String _class) {
            this._class = _class;
        }

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }
    }
}
