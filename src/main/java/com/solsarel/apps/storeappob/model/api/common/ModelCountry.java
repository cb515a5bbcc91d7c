/*
 * Plain holder for one country entry: a name, a numeric code, an API value and a phone country
 * code.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class ModelCountry {
    public String CountryName;          // 國家名稱
    public int Country;                 // 國家代碼
    public int ApiValue;
    public String PhoneCountryCode;     // 國碼
}
