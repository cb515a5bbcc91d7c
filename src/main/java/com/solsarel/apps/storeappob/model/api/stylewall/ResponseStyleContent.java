/*
 * Maps the detail reply for one style post for Gson. The Result carries the author's id, avatar
 * and name, a post date, a list of image URLs, a description, the products linked to the post,
 * viewer counters and three flags. Each product carries a name, SKU, price and link. Gson fills
 * the fields through their SerializedName keys, and there are no setters.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseStyleContent extends ResponseBase implements Serializable {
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

        @SerializedName("PostDate")
        private long postDate;

        /**
         * ImagesUrl is a JSON array of strings, kept in array order; the field and getImageUrl
         * have singular names but hold the whole list, which is null when the key is missing.
         */
        @SerializedName("ImagesUrl")
        private List<String> imageUrl;

        @SerializedName("Description")
        private String description;

        /**
         * Null rather than empty when Products is absent, so a missing key and an empty array are
         * different values.
         */
        @SerializedName("Products")
        private List<product> productList;

        /**
         * These counters are boxed Integers, unlike the int counters of the event detail reply, so
         * a missing count stays null and must be checked before unboxing.
         */
        @SerializedName("BrowseCount")
        private Integer browseCount;

        @SerializedName("ThumbsCount")
        private Integer thumbsCount;

        @SerializedName("FavoriteCount")
        private Integer favoriteCount;

        @SerializedName("FollowStatus")
        private boolean followStatus;

        /**
         * A missing flag reads as false because the flags are primitive booleans.
         */
        @SerializedName("IsThumbsUp")
        private boolean isThumbsUp;

        @SerializedName("IsFavorite")
        private boolean isFavorite;

        public String getPersonalId() {
            return personalId;
        }

        public String getPostAvatarUrl() {
            return postAvatarUrl;
        }

        public String getPostUser() {
            return postUser;
        }

        public long getPostDate() {
            return postDate;
        }

        public List<String> getImageUrl() {
            return imageUrl;
        }

        public List<product> getProductList() {
            return productList;
        }

        public String getDescription() {
            return description;
        }

        public Integer getBrowseCount() {
            return browseCount;
        }

        public Integer getThumbsCount() {
            return thumbsCount;
        }

        public Integer getFavoriteCount() {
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

        public static class product implements Serializable {
            @SerializedName("Name")
            private String name;

            @SerializedName("SKU")
            private String sku;

            /**
             * Price is a primitive int: a product without Price reads as 0, and a fractional JSON
             * number makes Gson fail to parse it.
             */
            @SerializedName("Price")
            private int price;

            @SerializedName("ProductUrl")
            private String productUrl;

            public String getSku() {
                return sku;
            }

            public String getName() {
                return name;
            }

            public int getPrice() {
                return price;
            }

            public String getProductUrl() {
                return productUrl;
            }
        }
    }
}
