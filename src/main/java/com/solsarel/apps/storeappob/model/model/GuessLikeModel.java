/*
 * Holds state for the guess-like product pages. Paging numbers and the last customer class live in
 * SharedPreferences, while the latest parsed server response lives in a field of the model.
 * Gson-mapped nested classes describe the page response and the score upload body.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuessLikeModel {
    private final Context context;
    private ResponseGuessLikeModel response;

    public GuessLikeModel(Context context){
        this.context = context;
    }

    /**
     * The page number is stored as text and written with commit; the getter parses it back.
     */
    public void setCurrentPagePref(int currentPage){
        PreferencesUtils.setSharedPreferencesByCommit(context, "CURRENT_PAGE", String.valueOf(currentPage));
    }
    /**
     * A missing CURRENT_PAGE reads as 1; a stored value that is not a number makes parseInt throw.
     */
    public int getCurrentPagePref(){
        return PreferencesUtils.getSharedPreferences(context,"CURRENT_PAGE") == null ? 1 :
                Integer.parseInt(PreferencesUtils.getSharedPreferences(context, "CURRENT_PAGE"));
    }
    public void setTotalPagePref(int totalPage) {
        PreferencesUtils.setSharedPreferencesByCommit(context, "TOTAL_PAGE", String.valueOf(totalPage));
    }
    /**
     * A missing TOTAL_PAGE reads as 0, so with nothing saved the getters report page 1 of 0.
     */
    public int getTotalPagePref() {
        return PreferencesUtils.getSharedPreferences(context, "TOTAL_PAGE") == null ? 0 :
                Integer.parseInt(PreferencesUtils.getSharedPreferences(context, "TOTAL_PAGE"));
    }
    /**
     * Prefixes the stored access token, so a token "abc" yields "Bearer abc".
     */
    public String getAuthHeader(){ return "Bearer " + AccountUtils.getAccessToken(context); }

    public void setLastCustomer(@NonNull String rfmClass){
        PreferencesUtils.setSharedPreferencesByCommit(context, "LAST_CUSTOMER", rfmClass);
    }
    public String getLastCustomer(){
        return PreferencesUtils.getSharedPreferences(context, "LAST_CUSTOMER");
    }
    /**
     * Returns false when no LAST_CUSTOMER is stored, so a null argument comparison never happens.
     */
    public boolean isTheSameCustomer(@NonNull String rfmClass){
        String lastCustomer = PreferencesUtils.getSharedPreferences(context, "LAST_CUSTOMER");
        return lastCustomer != null && lastCustomer.equals(rfmClass);
    }
    public void removeLastCustomer(){
        PreferencesUtils.removeSharedPreferences(context, "LAST_CUSTOMER");
    }

    /**
     * Never returns null: with no response set it hands back a fresh object (pages 0, products
     * null) that is not stored.
     */
    public ResponseGuessLikeModel getResponseGetProd(){
        if(this.response == null){
            return new ResponseGuessLikeModel();
        } else return this.response;
    }
    public void setResponseGuessLikeProd(@NonNull ResponseGuessLikeModel responseGuessLikeProd){
        this.response = responseGuessLikeProd;
    }
    /**
     * These read the field directly, so setResponseGuessLikeProd must have been called first or
     * response is null and they throw.
     */
    public int getResponseCurrentPage(){ return response.currentPage; }
    public int getResponseTotalPage(){ return response.totalPage; }

    /**
     * Gson fills these from the JSON keys CurrentPage, TotalPage and Products, each product taking
     * Series, Color, SKU and ImagePath.
     */
    public static final class ResponseGuessLikeModel{
        @SerializedName("CurrentPage")
        public int currentPage;
        @SerializedName("TotalPage")
        public int totalPage;
        @SerializedName("Products")
        public List<product> products;
        public static final class product {
            @SerializedName("Series")
            public String series;
            @SerializedName("Color")
            public String color;
            @SerializedName("SKU")
            public String sku;
            @SerializedName("ImagePath")
            public String imagePath;
        }
    }

    /**
     * Upload body pairing one SKU with an integer score, serialized under the keys SKU and Score.
     */
    public static class RequestUploadScore {
        @SerializedName("SKU")
        private final String sku;
        @SerializedName("Score")
        private final int score;

        public RequestUploadScore(String sku, int score){
            this.sku = sku;
            this.score = score;
        }

        public String getSku(){ return this.sku; }
        public int getScore(){ return this.score; }

    }
}
