package com.solsarel.apps.storeappob.model.api.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Forgot-password verification data; it adds the phone API value and country code to the base
 * fields.
 */
public class ModelForVerifyForgot extends ModelForVerifyBase implements Parcelable
{
    private Integer apiValue;
    private String countryCode;

    public ModelForVerifyForgot(String customerId, String mobile, int sentCounts, Integer apiValue, String countryCode) {
        super(customerId, mobile, sentCounts);
        this.countryCode = countryCode;
        this.apiValue = apiValue;
    }

    /**
     * Base fields come first, then apiValue and countryCode, matching the write order. apiValue
     * is read as a nullable value, so a null written value stays null.
     */
    protected ModelForVerifyForgot(Parcel in) {
        super(in);
        apiValue = (Integer) in.readValue(Integer.class.getClassLoader());
        countryCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        try {
            // apiValue is written as a nullable value, so a null apiValue is kept.
            dest.writeValue(apiValue);
            dest.writeString(countryCode);
        } catch (Exception ex) {
            Log.e(ModelForVerifyForgot.class.getSimpleName(), String.format("writeToParcel -> Exception: %s", ex.getLocalizedMessage()));
            ex.printStackTrace();
        }
    }

    public static final Creator<ModelForVerifyForgot> CREATOR = new Creator<ModelForVerifyForgot>() {
        @Override
        public ModelForVerifyForgot createFromParcel(Parcel in) {
            return new ModelForVerifyForgot(in);
        }

        @Override
        public ModelForVerifyForgot[] newArray(int size) {
            return new ModelForVerifyForgot[size];
        }
    };

    public Integer getApiValue() {
        return apiValue;
    }

    public void setApiValue(Integer apiValue) {
        this.apiValue = apiValue;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
