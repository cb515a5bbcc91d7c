/*
 * Maps the JSON body of an activity-events reply onto nested plain objects for Gson. The top-level
 * response holds a Result object, the Result holds a list of event groups, and each group holds a
 * list of content items. Gson fills each field from the key named in its SerializedName
 * annotation, so a key missing from the JSON leaves object fields null and primitive fields at
 * zero. Every level is Serializable, so the whole tree can be written with Java serialization. The
 * group and item levels also have setters, so their values can be changed after parsing.
 */
package com.solsarel.apps.storeappob.model.api.stylewall;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseActivityEvents extends ResponseBase implements Serializable {
    /**
     * Null when the reply has no Result key; getResult passes that null through, so callers must
     * check it before reading groups.
     */
    @SerializedName("Result")
    private result result;

    public ResponseActivityEvents.result getResult() {
        return result;
    }

    public static class result implements Serializable {

        /**
         * The key is EventGroup but the field holds a list, which stays null rather than empty
         * when the key is absent or its JSON value is null.
         */
        @SerializedName("EventGroup")
        private List<eventGroup> eventGroupList;

        public List<eventGroup> getEventGroupList() {
            return eventGroupList;
        }

        public static class eventGroup implements Serializable {

            @SerializedName("GroupId")
            private String groupId;

            @SerializedName("GroupName")
            private String groupName;

            /**
             * A primitive int, so a group with no GroupType reads as 0 and cannot be told apart
             * from a group sent with type 0.
             */
            @SerializedName("GroupType")
            private int groupType;

            /**
             * Each group owns its own item list; setContentsList stores the given reference rather
             * than copying its entries.
             */
            @SerializedName("Contents")
            private List<contents> contentsList;

            public String getGroupId() {
                return groupId;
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

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setGroupType(int groupType) {
                this.groupType = groupType;
            }

            public void setContentsList(List<contents> contentsList) {
                this.contentsList = contentsList;
            }

            public static class contents implements Serializable {
                @SerializedName("Id")
                private String contentId;

                @SerializedName("ImageUrl")
                private String imageUrl;

                /**
                 * A boxed Integer, so a missing Height stays null; assigning getHeight() to an int
                 * unboxes it and throws NullPointerException in that case.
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

                public void setContentId(String contentId) {
                    this.contentId = contentId;
                }

                public void setImageUrl(String imageUrl) {
                    this.imageUrl = imageUrl;
                }

                public void setHeight(Integer height) {
                    this.height = height;
                }

                public void setPersonalId(String personalId) {
                    this.personalId = personalId;
                }

                public void setPostOutline(String postOutline) {
                    this.postOutline = postOutline;
                }

                public void setPostAvatarUrl(String postAvatarUrl) {
                    this.postAvatarUrl = postAvatarUrl;
                }

                public void setPostUser(String postUser) {
                    this.postUser = postUser;
                }
            }
        }
    }

}
