/*
 * Holds verification data for registration: the base fields plus a country code, an optional API
 * value, a login type and a map of extra user info. After the base block, writeToParcel appends
 * the country code, the API value, the login type, and then the map as a count with key and value
 * pairs. The Parcel constructor, called by CREATOR, reads them in that exact order. A new field
 * must go in the same place on both sides, or every later read shifts.
 */
package com.solsarel.apps.storeappob.model.api.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ModelForVerifyRegister extends ModelForVerifyBase implements Parcelable
{
    private String countryCode;
    private Integer apiValue;
    private String loginType;
    private HashMap<String, String> dynamicUserInfo;

    /**
     * dynamicUid is stored as dynamicUserInfo without copying, so later changes to the caller's
     * map show up here.
     */
    public ModelForVerifyRegister(String customerId, String mobile, int sentCounts, String countryCode, Integer apiValue, String loginType, HashMap<String, String> dynamicUid)
    {
        super(customerId, mobile, sentCounts);
        this.countryCode = countryCode;
        this.apiValue = apiValue;
        this.loginType = loginType;
        this.dynamicUserInfo = dynamicUid;
    }

    protected ModelForVerifyRegister(Parcel in) {
        super(in);
        countryCode = in.readString();
        // readValue returns null when null was written, so a missing apiValue stays null and does
        // not become 0.
        apiValue = (Integer) in.readValue(Integer.class.getClassLoader());
        loginType = in.readString();
        int size = in.readInt();
        // The map is always rebuilt from the count. A null map on the writing side therefore comes
        // back as an empty map, not null.
        dynamicUserInfo = new HashMap<String, String>(size);
        for(int i = 0; i < size; i++) {
            String key = in.readString();
            String value = (String) in.readValue(String.class.getClassLoader());
            dynamicUserInfo.put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first because the Parcel constructor reads the base
        // block before anything else.
        super.writeToParcel(dest, flags);
        try {
            dest.writeString(countryCode);
            // apiValue is written as a value, so a null apiValue is kept.
            dest.writeValue(apiValue);
            dest.writeString(loginType);
            // The size goes first so the reader knows how many pairs follow. Two entries give 2,
            // k1, v1, k2, v2; a null dynamicUserInfo is written as a count of zero.
            dest.writeInt(dynamicUserInfo == null ? 0 : dynamicUserInfo.size());
            if (dynamicUserInfo != null) {
                for (Map.Entry<String, String> kv : dynamicUserInfo.entrySet()) {
                    dest.writeString(kv.getKey());
                    dest.writeValue(kv.getValue());
                }
            }
        } catch (Exception ex) {
            Log.e(ModelForVerifyRegister.class.getSimpleName(), String.format("writeToParcel -> Exception: %s", ex.getLocalizedMessage()));
            ex.printStackTrace();
        }
    }

    public static final Creator<ModelForVerifyRegister> CREATOR = new Creator<ModelForVerifyRegister>() {
        @Override
        public ModelForVerifyRegister createFromParcel(Parcel in) {
            return new ModelForVerifyRegister(in);
        }

        @Override
        public ModelForVerifyRegister[] newArray(int size) {
            return new ModelForVerifyRegister[size];
        }
    };

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Integer getApiValue() {
        return apiValue;
    }

    public void setApiValue(Integer apiValue) {
        this.apiValue = apiValue;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public HashMap<String, String> getDynamicUserInfo() {
        return dynamicUserInfo;
    }

    public void setDynamicUserInfo(HashMap<String, String> dynamicUserInfo) {
        this.dynamicUserInfo = dynamicUserInfo;
    }
}
