/*
 * Reads a reply whose Result is a single boolean, returned by getResult(). It also declares a
 * nested result type for a profile: id, role, avatar, nickname, introduction, height, area,
 * birthday, three visibility switches, four counts and a follow status. Every field of that type
 * is a primitive or a String.
 */
package com.solsarel.apps.storeappob.model.api.styleuser;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

public class ResponsePersonalView extends ResponseBase {

    /**
     * A JSON true or false maps directly. A missing key leaves false, so false alone does not show
     * whether the key was there; an object under Result makes Gson throw JsonSyntaxException.
     */
    @SerializedName("Result")
    private boolean result;

    public boolean getResult() {
        return result;
    }

    /**
     * Uses primitive fields, so missing keys read as 0 or false, unlike the boxed fields in
     * ResponsePersonal.
     */
    public static class result {

        @SerializedName("PersonalId")
        private String personalId;

        /**
         * RoleType is a String here, while ResponsePersonal reads it as an Integer.
         */
        @SerializedName("RoleType")
        private String roleType;

        @SerializedName("AvatarUrl")
        private String avatarUrl;

        @SerializedName("NickName")
        private String nickName;

        @SerializedName("Introduction")
        private String introduction;

        @SerializedName("Height")
        private int height;

        @SerializedName("Area")
        private String area;

        @SerializedName("BirthDay")
        private String birthday;

        @SerializedName("AreaVisibility")
        private boolean areaVisibility;

        @SerializedName("AgeVisibility")
        private boolean ageVisibility;

        @SerializedName("StarSignVisibility")
        private boolean starSignVisibility;

        @SerializedName("FansCount")
        private int fansCount;

        @SerializedName("FollowCount")
        private int followCount;

        @SerializedName("StyleCount")
        private int styleCount;

        @SerializedName("FavoriteCount")
        private int favoriteCount;

        /**
         * A boolean here; ResponseViewFollowCollection reads FollowStatus as an int.
         */
        @SerializedName("FollowStatus")
        private boolean followStatus;

        public String getPersonalId() {
            return personalId;
        }

        public String getRoleType() {
            return roleType;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public String getIntroduction() {
            return introduction;
        }

        public int getHeight() {
            return height;
        }

        public String getArea() {
            return area;
        }

        public String getBirthday() {
            return birthday;
        }

        public boolean isAreaVisibility() {
            return areaVisibility;
        }

        public boolean isAgeVisibility() {
            return ageVisibility;
        }

        public boolean isStarSignVisibility() {
            return starSignVisibility;
        }

        public int getFansCount() {
            return fansCount;
        }

        public int getFollowCount() {
            return followCount;
        }

        public int getStyleCount() {
            return styleCount;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }

        public boolean isFollowStatus() {
            return followStatus;
        }
    }
}
