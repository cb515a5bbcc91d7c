/*
 * Reads one page of a person's collection: a current page, a total page and a list of contents,
 * each with a type number, an id, an image string and a height. The page numbers are primitive
 * ints, so missing keys read as 0. Height is a boxed Integer and reads as null.
 */
package com.solsarel.apps.storeappob.model.api.styleuser;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponsePersonalCollection extends ResponseBase {

    @SerializedName("Result")
    private result result;

    public result getResult() {
        return result;
    }

    public static class result {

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

        public List<contents> getContents() {
            return contents;
        }

        public static class contents {

            /**
             * The JSON key Type is read into viewType; key and Java name differ.
             */
            @SerializedName("Type")
            private int viewType;

            @SerializedName("Id")
            private String contentId;

            @SerializedName("Image")
            private String image;

            /**
             * The only boxed field in the entry, so a missing key shows as null, not 0.
             */
            @SerializedName("Height")
            private Integer height;

            public int getViewType() {
                return viewType;
            }

            public String getContentId() {
                return contentId;
            }

            public String getImage() {
                return image;
            }

            public Integer getHeight() {
                return height;
            }
        }
    }
}
