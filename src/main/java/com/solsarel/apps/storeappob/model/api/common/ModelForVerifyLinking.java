/*
 * Holds verification data for linking an account: the base fields plus a password, a third-party
 * id and a login type. The parcel layout is the base block followed by these three strings.
 * writeToParcel writes them, and the Parcel constructor, which CREATOR calls, reads them back in
 * the same order. Parcelable comes from the base class.
 */
package com.solsarel.apps.storeappob.model.api.common;

import android.os.Parcel;
import android.util.Log;

public class ModelForVerifyLinking extends ModelForVerifyBase
{
    private String password;
    private String threePartyId;
    private String loginType;

    public ModelForVerifyLinking(String customerId, String mobile, int sentCounts, String password, String threePartyId, String loginType) {
        super(customerId, mobile, sentCounts);
        this.password = password;
        this.threePartyId = threePartyId;
        this.loginType = loginType;
    }

    /**
     * super(in) must run first because the base fields lead the parcel. The next three reads then
     * match the three writes made after super.writeToParcel.
     */
    protected ModelForVerifyLinking(Parcel in) {
        super(in);
        password = in.readString();
        threePartyId = in.readString();
        loginType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        try {
            // writeString accepts null and readString returns it as null, so an unset password, id
            // or login type survives the round trip.
            dest.writeString(password);
            dest.writeString(threePartyId);
            dest.writeString(loginType);
        } catch (Exception ex) {
            // Only failures in these three writes land here. A failure in the base part is logged
            // by the base method, and these writes still run after it.
            Log.e(ModelForVerifyLinking.class.getSimpleName(), String.format("writeToParcel -> \nException: %s", ex.getLocalizedMessage()));
            ex.printStackTrace();
        }
    }

    public static final Creator<ModelForVerifyLinking> CREATOR = new Creator<ModelForVerifyLinking>() {
        @Override
        public ModelForVerifyLinking createFromParcel(Parcel in) {
            return new ModelForVerifyLinking(in);
        }

        @Override
        public ModelForVerifyLinking[] newArray(int size) {
            return new ModelForVerifyLinking[size];
        }
    };

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getThreePartyId() {
        return threePartyId;
    }

    public void setThreePartyId(String threePartyId) {
        this.threePartyId = threePartyId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
