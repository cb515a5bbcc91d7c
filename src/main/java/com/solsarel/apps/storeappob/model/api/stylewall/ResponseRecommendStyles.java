/*
 * Maps a recommended-styles reply for Gson. The Result holds a flat list of style items, each
 * giving an id, an image with an optional height, and the poster's id, avatar and name. The model
 * is read-only, and Gson fills each field through its SerializedName key.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseRecommendStyles extends ResponseBase implements Serializable {
    @SerializedName("Result")
    private result result;

    public result getResult() {
        return result;
    }

    public static class result implements Serializable {

        /**
         * Null rather than empty when Contents is missing, so a caller iterating it must check
         * first.
         */
        @SerializedName("Contents")
        private List<contents> contentsList;

        public List<contents> getContentsList() {
            return contentsList;
        }

        /**
         * Has no PostOutline key, unlike the items in the group and activity replies.
         */
        public static class contents implements Serializable {
            @SerializedName("Id")
            private String contentId;

            @SerializedName("ImageUrl")
            private String imageUrl;

            /**
             * Integer, not int, so an item without Height keeps null, and unboxing that null would
             * throw NullPointerException.
             */
            @SerializedName("Height")
            private Integer height;

            @SerializedName("PersonalId")
            private String personalId;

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

            public String getPostAvatarUrl() {
                return postAvatarUrl;
            }

            public String getPostUser() {
                return postUser;
            }
        }
    }
}
