package com.solsarel.apps.storeappob.controller.extension.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class LocalJsonResolutionUtils {

    static final String _TAG = BasicUtils.getClassTag(LocalJsonResolutionUtils.class);

    /**
     * Returns the asset's text, or whatever was read before an IO error. A missing file gives an
     * empty string.
     */
    public static String getJson(String fileName, Context context) {
        //will store the file contents in this
        String jsonStr;
        StringBuilder builder = new StringBuilder();

        try {
            //open the asset file
            InputStream is = context.getAssets().open(fileName);

            //read file
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8));

            //read line by line
            for (String line; (line = reader.readLine()) != null;) {
                // readLine strips line breaks and the lines are joined with nothing between them.
                // That is harmless for JSON unless a string value spans lines.
                builder.append(line);
            }

            is.close();
            reader.close();

        } catch (UnsupportedEncodingException error) {
            Log.e(_TAG, String.format("getJson -> UnsupportedEncodingException: %s",
                    error.getLocalizedMessage()));
            error.printStackTrace();
        } catch (IOException error) {
            Log.e(_TAG, String.format("getJson -> IOException: %s", error.getLocalizedMessage()));
            error.printStackTrace();
        }

        jsonStr = builder.toString();

        //return the json string
        return jsonStr;
    }

    //Method to convert a JSON string to an object
    public static <T> T JsonToObject(String jsonString, Type type) {
        Gson gSon = new Gson();
        return gSon.fromJson(jsonString, type);
    }

    // Method to convert an object to another type through JSON
    public static <T> T JsonToObject(Object src, Class<T> type) {
        Gson gSon = new Gson();
        String jsonString = gSon.toJson(src);
        return gSon.fromJson(jsonString, type);
    }

}
