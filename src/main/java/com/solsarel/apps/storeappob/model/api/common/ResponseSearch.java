/*
 * Gson target for a search page reply. On top of ResponseBase, its Result holds three string lists
 * (cart, favourites, wish list) and a list of hot entries, each a name with a URL. The getters
 * return the lists Gson built, so a key missing from the reply gives null rather than an empty
 * list. Only the list holder has setters, so callers can replace its lists after parsing.
 */
package com.solsarel.apps.storeappob.model.api.common;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseSearch extends ResponseBase implements Serializable {

    @SerializedName("Result")
    private result searchResult;

    public result getSearchResult() {
        return searchResult;
    }

    public static class result {

        @SerializedName("CartList")
        private List<String> cartList;

        @SerializedName("MyFavoriteList")
        private List<String> myFavoriteList;

        @SerializedName("WishList")
        private List<String> wishList;

        @SerializedName("HotList")
        private List<hotResult> hotList;

        /**
         * Returns the stored list itself, so changes the caller makes also show in this object.
         */
        public List<String> getCartList() {
            return cartList;
        }

        public void setCartList(List<String> cartList) {
            this.cartList = cartList;
        }

        public List<String> getMyFavoriteList() {
            return myFavoriteList;
        }

        public void setMyFavoriteList(List<String> myFavoriteList) {
            this.myFavoriteList = myFavoriteList;
        }

        public List<String> getWishList() {
            return wishList;
        }

        public void setWishList(List<String> wishList) {
            this.wishList = wishList;
        }

        public List<hotResult> getHotList() {
            return hotList;
        }

        public void setHotList(List<hotResult> hotList) {
            this.hotList = hotList;
        }

        /**
         * Has no setters and private fields, so only Gson's reflection fills name and url.
         */
        public static class hotResult {

            @SerializedName("Name")
            private String name;

            @SerializedName("Url")
            private String url;

            public String getUrl() {
                return url;
            }

            public String getName() {
                return name;
            }
        }
    }
}
