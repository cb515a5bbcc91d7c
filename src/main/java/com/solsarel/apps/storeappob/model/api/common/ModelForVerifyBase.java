/*
 * Holds the base data for a verification step: customer id, mobile number and sent count. It is
 * Parcelable so it can move between Android components. The fields are written and read back in
 * one fixed order. Subclasses call super first on both sides and then append their own fields, so
 * the base block always leads the parcel.
 */
package com.solsarel.apps.storeappob.model.api.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ModelForVerifyBase implements Parcelable
{
    private String customerId;
    private String mobile;
    private int sentCounts;

    public ModelForVerifyBase(String customerId, String mobile, int sentCounts)
    {
        this.customerId = customerId;
        this.mobile = mobile;
        this.sentCounts = sentCounts;
    }

    /**
     * Reads in the exact order that writeToParcel writes: two strings, then an int. Swapping any
     * step shifts every later read.
     */
    protected ModelForVerifyBase(Parcel in) {
        customerId = in.readString();
        mobile = in.readString();
        sentCounts = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A thrown exception is logged with the class name and stack trace instead of reaching the
        // caller.
        try {
            dest.writeString(customerId);
            dest.writeString(mobile);
            dest.writeInt(sentCounts);
        } catch (Exception ex) {
            Log.e(ModelForVerifyBase.class.getSimpleName(), String.format("writeToParcel -> Exception: %s", ex.getLocalizedMessage()));
            ex.printStackTrace();
        }
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSentCounts() {
        return sentCounts;
    }

    public void setSentCounts(int sentCounts) {
        this.sentCounts = sentCounts;
    }

    /**
     * Android finds this static field by its name to rebuild the object. Each subclass declares
     * its own so that a read yields the subclass.
     */
    public static final Creator<ModelForVerifyBase> CREATOR = new Creator<ModelForVerifyBase>() {
        @Override
        public ModelForVerifyBase createFromParcel(Parcel in) {
            return new ModelForVerifyBase(in);
        }

        @Override
        public ModelForVerifyBase[] newArray(int size) {
            return new ModelForVerifyBase[size];
        }
    };
}
