/*
 * Carries a profile edit: nickname, introduction, height, birthday and area, plus three visibility
 * switches for age, area and star sign. Callers pass all eight values to the constructor or set
 * them one by one, and Gson writes each field under its JSON key. Height and the booleans always
 * appear in the output, as 0 or false when unset. Unset strings are null.
 */
package com.solsarel.apps.storeappob.model.api.styleuser;

import com.google.gson.annotations.SerializedName;

public class RequestPersonEdit {

    @SerializedName("NickName")
    private String nickName;

    @SerializedName("Introduction")
    private String introduction;

    @SerializedName("Height")
    private int height;

    /**
     * Kept as plain text; the class does no date parsing or format check, so the value is sent
     * exactly as given.
     */
    @SerializedName("BirthDay")
    private String birthday;

    @SerializedName("Area")
    private String area;

    /**
     * Primitive boolean, so a request built with the empty constructor sends false unless this is
     * set.
     */
    @SerializedName("AgeVisibility")
    private boolean ageVisibility;

    @SerializedName("AreaVisibility")
    private boolean areaVisibility;

    @SerializedName("StarSignVisibility")
    private boolean starSignVisibility;

    public RequestPersonEdit() {
    }

    /**
     * Follows the field order; the three booleans come after area in the order age, area, star
     * sign.
     */
    public RequestPersonEdit(String nickName, String introduction, int height, String birthday, String area
            , boolean ageVisibility, boolean areaVisibility, boolean starSignVisibility) {
        this.nickName = nickName;
        this.introduction = introduction;
        this.height = height;
        this.birthday = birthday;
        this.area = area;
        this.ageVisibility = ageVisibility;
        this.areaVisibility = areaVisibility;
        this.starSignVisibility = starSignVisibility;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Boolean getters use the is prefix, the JavaBeans form for primitive booleans.
     */
    public boolean isAgeVisibility() {
        return ageVisibility;
    }

    public void setAgeVisibility(boolean ageVisibility) {
        this.ageVisibility = ageVisibility;
    }

    public boolean isAreaVisibility() {
        return areaVisibility;
    }

    public void setAreaVisibility(boolean areaVisibility) {
        this.areaVisibility = areaVisibility;
    }

    public boolean isStarSignVisibility() {
        return starSignVisibility;
    }

    public void setStarSignVisibility(boolean starSignVisibility) {
        this.starSignVisibility = starSignVisibility;
    }
}
