/*
 * Reads one page of a follow list: a current page, a total page and a list of people, each with an
 * id, an avatar, a nickname and a follow status. The outer, page and entry classes each implement
 * Serializable, so all of them can pass through Java serialization.
 */
package com.solsarel.apps.storeappob.model.api.styleuser;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseViewFollowCollection extends ResponseBase implements Serializable {

    @SerializedName("Result")
    private result result;

    public result getResult() {
        return result;
    }

    public static class result implements Serializable {

        @SerializedName("CurrentPage")
        private int currentPage;

        @SerializedName("TotalPage")
        private int totalPage;

        @SerializedName("Contents")
        private List<contents> contents;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        /**
         * Returns null, not an empty list, when Contents is missing.
         */
        public List<contents> getContents() {
            return contents;
        }

        public static class contents implements Serializable {

            @SerializedName("PersonalId")
            private String personalId;

            @SerializedName("AvatarUrl")
            private String avatarUrl;

            @SerializedName("NickName")
            private String nickName;

            /**
             * An int, unlike the boolean in ResponsePersonal. A JSON true or false here makes Gson
             * throw, and a missing key reads as 0.
             */
            @SerializedName("FollowStatus")
            private int followStatus;

            public String getPersonalId() {
                return personalId;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public String getNickName() {
                return nickName;
            }

            public int getFollowStatus() {
                return followStatus;
            }
        }
    }
}
