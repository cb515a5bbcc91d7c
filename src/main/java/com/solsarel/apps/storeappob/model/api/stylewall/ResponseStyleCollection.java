/*
 * Maps one page of a style collection for Gson. The Result gives the page number, the page count
 * and that page's items. Each item has an id, an image with an optional height, and the poster's
 * id, avatar and name. There are no setters, so values come only from parsing.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseStyleCollection extends ResponseBase implements Serializable {
    @SerializedName("Result")
    private result result;

    public result getResult() {
        return result;
    }

    public static class result implements Serializable {
        /**
         * The page fields are ints that default to 0 when absent, so a reply missing them still
         * yields numbers rather than null.
         */
        @SerializedName("CurrentPage")
        private int currentPage;

        @SerializedName("TotalPage")
        private int totalPage;

        /**
         * Null when Contents is absent; otherwise there is one contents entry per JSON array
         * element, in array order.
         */
        @SerializedName("Contents")
        private List<contents> contentsList;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<contents> getContentsList() {
            return contentsList;
        }

        public static class contents implements Serializable {

            @SerializedName("Id")
            private String contentId;

            @SerializedName("ImageUrl")
            private String imageUrl;

            /**
             * A boxed Integer that is null when Height is missing; unboxing that null into an int
             * throws NullPointerException.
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
