/*
 * Maps a recommended-events reply for Gson. The Result holds one flat list of items, each with an
 * id, an image, an author id and name, an outline and a post date. Unlike the other item types
 * here, it has no Height or avatar key.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseRecommendEvents extends ResponseBase implements Serializable {
    @SerializedName("Result")
    private result result;

    public ResponseRecommendEvents.result getResult() {
        return result;
    }

    public static class result implements Serializable {

        /**
         * Null rather than empty when Contents is absent or its JSON value is null.
         */
        @SerializedName("Contents")
        private List<contents> contentsList;

        public List<contents> getContentsList() {
            return contentsList;
        }

        public static class contents implements Serializable {
            /**
             * The JSON key Id is stored as contentId; the annotation, not the field name, ties it
             * to the key.
             */
            @SerializedName("Id")
            private String contentId;

            @SerializedName("ImageUrl")
            private String imageUrl;

            @SerializedName("PersonalId")
            private String personalId;

            @SerializedName("PostOutline")
            private String postOutline;

            /**
             * A primitive long, so an item without PostDate reads as 0 instead of null.
             */
            @SerializedName("PostDate")
            private long postDate;

            @SerializedName("PostUser")
            private String postUser;

            public String getContentId() {
                return contentId;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getPersonalId() {
                return personalId;
            }

            public String getPostOutline() {
                return postOutline;
            }

            public long getPostDate() {
                return postDate;
            }

            public String getPostUser() {
                return postUser;
            }
        }
    }

}
