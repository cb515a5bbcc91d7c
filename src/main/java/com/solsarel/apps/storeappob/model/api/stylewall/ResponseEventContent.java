/*
 * Holds the Gson mapping of the detail reply for one event post. The Result carries author fields,
 * a post date, viewer counters and flags, and a list of post containers, each pairing an image
 * with a subject, a detail link and a description. Fields are read only through getters and are
 * filled only by Gson through their SerializedName keys.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseEventContent extends ResponseBase implements Serializable {
    @SerializedName("Result")
    private result result;

    public result getResult() {
        return result;
    }

    public static class result implements Serializable {
        @SerializedName("PersonalId")
        private String personalId;

        @SerializedName("PostAvatarUrl")
        private String postAvatarUrl;

        @SerializedName("PostUser")
        private String postUser;

        @SerializedName("PostOutline")
        private String postOutline;

        /**
         * Kept as the raw long from PostDate; an absent key gives 0, so a zero date means no value
         * was sent.
         */
        @SerializedName("PostDate")
        private long postDate;

        /**
         * All three counters are primitive ints, so any counter missing from the JSON reads as 0
         * rather than null.
         */
        @SerializedName("BrowseCount")
        private int browseCount;

        @SerializedName("ThumbsCount")
        private int thumbsCount;

        @SerializedName("FavoriteCount")
        private int favoriteCount;

        /**
         * The flags default to false when absent, so a missing flag looks the same as an explicit
         * false.
         */
        @SerializedName("FollowStatus")
        private boolean followStatus;

        @SerializedName("IsThumbsUp")
        private boolean isThumbsUp;

        @SerializedName("IsFavorite")
        private boolean isFavorite;

        /**
         * Null when PostContainer is absent; otherwise there is one postContainer per JSON array
         * element, in array order.
         */
        @SerializedName("PostContainer")
        private List<postContainer> postContainerList;

        public String getPersonalId() {
            return personalId;
        }

        public String getPostAvatarUrl() {
            return postAvatarUrl;
        }

        public String getPostUser() {
            return postUser;
        }

        public String getPostOutline() {
            return postOutline;
        }

        public long getPostDate() {
            return postDate;
        }

        public int getBrowseCount() {
            return browseCount;
        }

        public int getThumbsCount() {
            return thumbsCount;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }

        public boolean isFollowStatus() {
            return followStatus;
        }

        public boolean isThumbsUp() {
            return isThumbsUp;
        }

        public boolean isFavorite() {
            return isFavorite;
        }

        public List<postContainer> getPostContainerList() {
            return postContainerList;
        }

        /**
         * One block of the post body; any of its four strings is null when its key is missing.
         */
        public static class postContainer implements Serializable {

            @SerializedName("ImageUrl")
            private String imageUrl;

            @SerializedName("PostSubject")
            private String postSubject;

            @SerializedName("PostDetailUrl")
            private String postDetailUrl;

            @SerializedName("Description")
            private String description;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getPostSubject() {
                return postSubject;
            }

            public String getPostDetailUrl() {
                return postDetailUrl;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
