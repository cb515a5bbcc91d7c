/*
 * Builds shipping-note sections from a JSON asset file and publishes them through LiveData.
 * Template maps a section's template name to a constant, ignoring case. loadShippingNoteContent
 * creates the LiveData it posts to, and getObserver returns null until it has run, so it must be
 * called first and observed right after.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.data.ShippingNoteContent;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingNoteModel implements IShippingNoteModel {

    private final String _TAG = BasicUtils.getClassTag(ShippingNoteModel.class);
    private MutableLiveData<List<ShippingNoteContent>> observer = null;

    @Override
    public MutableLiveData<List<ShippingNoteContent>> getObserver() {
        return observer;
    }

    @Override
    public void loadShippingNoteContent(Context context, String fileName) {

        observer = new MutableLiveData<>();
        // A missing or empty file posts null.
        JSONObject json = BasicUtils.getAssetsFile(context, fileName);
        List<ShippingNoteContent> list = new ArrayList<>();

        if (json == null || json.length() <= 0) {
            observer.postValue(null);
            return;
        }

        // When "Section" is absent or null the method returns without posting, so observers see no
        // value.
        if (json.isNull("Section")) {
            return;
        }

        try {
            JSONArray jsonArray = json.getJSONArray("Section");
            // Each element is turned back into text and parsed by Gson into a ShippingNoteContent.
            // If an element is not a JSON object, the catch block posts null rather than a partial
            // list.
            for (short index = 0; index < jsonArray.length(); index++) {
                JsonElement jsonElement = JsonParser.parseString(jsonArray.getJSONObject(index).toString());
                list.add(new GsonBuilder().serializeNulls().create().fromJson(jsonElement, new TypeToken<ShippingNoteContent>() {
                }.getType()));
            }
            observer.postValue(list);
        } catch (JSONException e) {
            Log.e(_TAG, String.format(" \nfunc: loadShippingNoteContent \nJSONException: %s", e.getLocalizedMessage()));
            observer.postValue(null);
            e.printStackTrace();
        }


    }

    public enum Template {
        TITLE("Title"),
        SINGLE_TEXTVIEW("Single_TextView"),
        MULTIPLE_TEXTVIEW("Multiple_TextView"),
        IMAGE("Image");

        private final String template;

        Template(String template) {
            this.template = template;
        }

        /**
         * Returns null for a null, empty or unknown name; "image" and "IMAGE" both give IMAGE.
         */
        public static Template getTemplate(String template) {
            if (template == null || template.length() < 1)
                return null;

            for (Template temp : Template.values()) {
                if (temp.template.equalsIgnoreCase(template)) {
                    return temp;
                }
            }
            return null;
        }
    }
}
