/*
 * Gson target for a shipping note: an "Item" JSON array whose entries each carry a "Template"
 * string, a "Value" string list and a "Hyperlink" integer list.
 */
package com.solsarel.apps.storeappob.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShippingNoteContent implements Serializable {
    @SerializedName("Item")
    private List<item> itemList;

    public List<item> getItemList() {
        return itemList;
    }

    /**
     * Getters return the lists as Gson filled them, so a key missing from the JSON leaves its
     * getter returning null.
     */
    public static class item {
        @SerializedName("Template")
        private String template;
        @SerializedName("Value")
        private List<String> values;
        @SerializedName("Hyperlink")
        private List<Integer> hyperlinkValues;

        public String getTemplate() {
            return template;
        }

        public List<String> getValues() {
            return values;
        }

        public List<Integer> getHyperlinkValues() {
            return hyperlinkValues;
        }
    }
}
