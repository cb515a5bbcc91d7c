/*
 * Holds verification data for a login: the base fields plus a login type and a map of extra user
 * info. After the base block, the parcel holds the login type, then the map as a count followed by
 * that many key and value pairs. writeToParcel writes them, and the Parcel constructor, reached
 * through CREATOR, reads them in the same order.
 */
package com.solsarel.apps.storeappob.model.api.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ModelForVerifyLogin extends ModelForVerifyBase implements Parcelable
{
    private String loginType;
    /**
     * A null map is written as a count of 0 and read back as a new empty map, so this field is
     * never null after a parcel round trip.
     */
    private HashMap<String, String> dynamicUserInfo;

    public ModelForVerifyLogin(String customerId, String mobile, int sentCounts, String loginType, HashMap<String, String> dynamicUserInfo) {
        super(customerId, mobile, sentCounts);
        this.loginType = loginType;
        this.dynamicUserInfo = dynamicUserInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        try {
            dest.writeString(loginType);
            // A null dynamicUserInfo is written as a count of zero with no entries.
            dest.writeInt(dynamicUserInfo == null ? 0 : dynamicUserInfo.size());
            if (dynamicUserInfo != null) {
                // HashMap iteration order is not fixed, but the reader puts each pair back by key,
                // so order does not matter.
                for (Map.Entry<String, String> kv : dynamicUserInfo.entrySet()) {
                    dest.writeString(kv.getKey());
                    // writeValue tags the value with its type, so a null value is kept and
                    // readValue returns it as null.
                    dest.writeValue(kv.getValue());
                }
            }
        } catch (Exception ex) {
            Log.e(ModelForVerifyLogin.class.getSimpleName(), String.format("writeToParcel -> Exception: %s", ex.getLocalizedMessage()));
            ex.printStackTrace();
        }
    }

    protected ModelForVerifyLogin(Parcel in) {
        super(in);
        loginType = in.readString();
        // For example, the map {a=x} is written as 1, "a", "x", so size is 1 and the loop reads
        // one key and one value.
        int size = in.readInt();
        dynamicUserInfo = new HashMap<String, String>(size);
        for(int i = 0; i < size; i++) {
            String key = in.readString();
            String value = (String) in.readValue(String.class.getClassLoader());
            dynamicUserInfo.put(key, value);
        }
    }

    public static final Creator<ModelForVerifyLogin> CREATOR = new Creator<ModelForVerifyLogin>() {
        @Override
        public ModelForVerifyLogin createFromParcel(Parcel in) {
            return new ModelForVerifyLogin(in);
        }

        @Override
        public ModelForVerifyLogin[] newArray(int size) {
            return new ModelForVerifyLogin[size];
        }
    };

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
