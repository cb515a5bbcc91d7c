/*
 * Maps one page of a single event group's item list for Gson. The Result carries the page
 * position, the group's name and type, and the items. The items repeat the per-item fields of the
 * activity-events reply but have getters only.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseEventGroup extends ResponseBase implements Serializable {
    @SerializedName("Result")
    private result result;

    public result getResult() {
        return result;
    }

    public static class result implements Serializable {

        /**
         * CurrentPage and TotalPage are primitive ints, so a reply without them yields 0 and 0,
         * which compare equal.
         */
        @SerializedName("CurrentPage")
        private int currentPage;

        @SerializedName("TotalPage")
        private int totalPage;

        @SerializedName("GroupName")
        private String groupName;

        /**
         * An absent GroupType reads as 0, the same as a group sent with type 0.
         */
        @SerializedName("GroupType")
        private int groupType;

        /**
         * Null rather than empty when Contents is missing, so callers must check before iterating.
         */
        @SerializedName("Contents")
        private List<contents> contentsList;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getGroupType() {
            return groupType;
        }

        public List<contents> getContentsList() {
            return contentsList;
        }

        /**
         * Each element of the Contents array becomes one contents object, with strings left null
         * for any key it lacks.
         */
        public static class contents implements Serializable {

            @SerializedName("Id")
            private String contentId;

            @SerializedName("ImageUrl")
            private String imageUrl;

            /**
             * Boxed so that a missing Height stays null; unboxing it to int in that case throws
             * NullPointerException.
             */
            @SerializedName("Height")
            private Integer height;

            @SerializedName("PersonalId")
            private String personalId;

            @SerializedName("PostOutline")
            private String postOutline;

            @SerializedName("PostAvatarUrl")
            private String postAvatarUrl;

            @SerializedName("PostUser")
            private String postUser;

            public String getContentId() {
                return contentId;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public Integer getHeight() {
                return height;
            }

            public String getPersonalId() {
                return personalId;
            }

            public String getPostOutline() {
                return postOutline;
            }

            public String getPostAvatarUrl() {
                return postAvatarUrl;
            }

            public String getPostUser() {
                return postUser;
            }
        }
    }
}
