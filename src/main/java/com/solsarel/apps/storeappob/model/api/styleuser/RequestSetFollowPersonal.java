/*
 * Request body holding a person id and an int action, which is sent under the JSON key Method, not
 * under the field name.
 */
package com.solsarel.apps.storeappob.model.api.styleuser;

import com.google.gson.annotations.SerializedName;

public class RequestSetFollowPersonal {

    @SerializedName("PersonalId")
    private String personalId;

    /**
     * The Java name and the JSON key differ. Renaming the field leaves the wire format unchanged,
     * but changing the annotation changes it.
     */
    @SerializedName("Method")
    private int action;

    public RequestSetFollowPersonal() {
    }

    public RequestSetFollowPersonal(String personalId, int action) {
        this.personalId = personalId;
        this.action = action;
    }

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
