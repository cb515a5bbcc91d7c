/*
 * Gson target for a person's profile reply. Result carries id, role, avatar, nickname,
 * introduction, height, area and birthday, the visibility switches, counts of fans, follows,
 * styles and favourites, a last modify time and the follow status. Every field has a boxed type,
 * so a key missing from the reply reads back as null, and callers must check before unboxing. The
 * outer and nested classes both implement Serializable.
 */
package com.solsarel.apps.storeappob.model.api.styleuser;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponsePersonal extends ResponseBase implements Serializable {

    /**
     * Null when the reply has no Result key.
     */
    @SerializedName("Result")
    private result result;

    public result getResult() {
        return result;
    }

    public static class result implements Serializable {

        @SerializedName("PersonalId")
        private String personalId;

        @SerializedName("RoleType")
        private Integer roleType;

        @SerializedName("AvatarUrl")
        private String avatarUrl;

        @SerializedName("NickName")
        private String nickName;

        @SerializedName("Introduction")
        private String introduction;

        @SerializedName("Height")
        private Integer height;

        @SerializedName("Area")
        private String area;

        @SerializedName("BirthDay")
        private String birthday;

        /**
         * A Boolean, like the visibility flags, so null (key absent) stays distinct from false.
         */
        @SerializedName("BirthDayModifiedStatus")
        private Boolean birthdayModifiedStatus;

        @SerializedName("AreaVisibility")
        private Boolean areaVisibility;

        @SerializedName("AgeVisibility")
        private Boolean ageVisibility;

        @SerializedName("StarSignVisibility")
        private Boolean starSignVisibility;

        @SerializedName("FansCount")
        private Integer fansCount;

        @SerializedName("FollowCount")
        private Integer followCount;

        @SerializedName("StyleCount")
        private Integer styleCount;

        @SerializedName("FavoriteCount")
        private Integer favoriteCount;

        /**
         * A Long, so the value may exceed int range; nothing here fixes its unit.
         */
        @SerializedName("LastModifyTime")
        private Long lastModifyTime;

        @SerializedName("FollowStatus")
        private Boolean followStatus;

        public String getPersonalId() {
            return personalId;
        }

        public Integer getRoleType() {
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

        /**
         * Unboxing this into an int throws NullPointerException if Height was absent.
         */
        public Integer getHeight() {
            return height;
        }

        public String getArea() {
            return area;
        }

        public String getBirthday() {
            return birthday;
        }

        /**
         * Returns the boxed value, so if (r.isBirthdayModifiedStatus()) throws
         * NullPointerException when the key was missing.
         */
        public Boolean isBirthdayModifiedStatus() {
            return birthdayModifiedStatus;
        }

        public Boolean isAreaVisibility() {
            return areaVisibility;
        }

        public Boolean isAgeVisibility() {
            return ageVisibility;
        }

        public Boolean isStarSignVisibility() {
            return starSignVisibility;
        }

        public Integer getFansCount() {
            return fansCount;
        }

        public Integer getFollowCount() {
            return followCount;
        }

        public Integer getStyleCount() {
            return styleCount;
        }

        public Integer getFavoriteCount() {
            return favoriteCount;
        }

        public Long getLastModifyTime() {
            return lastModifyTime;
        }

        public Boolean isFollowStatus() {
            return followStatus;
        }
    }
}
