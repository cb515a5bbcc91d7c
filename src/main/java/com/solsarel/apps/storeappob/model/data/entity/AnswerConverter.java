package com.solsarel.apps.storeappob.model.data.entity;

import android.util.Log;

import androidx.room.TypeConverter;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class AnswerConverter {
    /**
     * Room uses this to turn stored text back into a map. Input is comma-separated "key:value"
     * pairs, so "a:1,b:2" becomes {a=1, b=2}; the stored map form "{a=1, b=2}" is read the same way.
     * A repeated key keeps its last value. Each piece must hold a colon or equals sign followed by
     * an integer, or the indexing or Integer.valueOf throws.
     */
    @TypeConverter
    public Map<?, ?> toMap(String map){
        Log.d(AnswerConverter.class.getSimpleName(), String.format(" \nfunc: toMap \nmap string: %s", map));
        Map<String, Integer> mapping = new HashMap<>();
        String[] pairs = map.replaceAll("^\\{|\\}$", "").split(",");
        Log.d(AnswerConverter.class.getSimpleName(), String.format(" \nfunc: toMap \npairs: %s", new GsonBuilder().setPrettyPrinting().create().toJson(pairs)));
        for(String pair : pairs){
            if (pair.trim().isEmpty()) continue;
            String[] updatePair = pair.trim().split("[:=]");
            mapping.put(updatePair[0], Integer.valueOf(updatePair[1].trim()));
        }
        return mapping;
    }

    /**
     * Stores the map as text using the map's own toString form.
     */
    @TypeConverter
    public String toString(Map<?, ?> map){
        Log.d(AnswerConverter.class.getSimpleName(), String.format(" \nfunc: toString \nmap string: %s", map.toString()));
        return map.toString();
    }
}
