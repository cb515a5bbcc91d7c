/*
 * Static helpers that shorten counts, work out an age and star sign from a date string, rewrite
 * URLs, format money, and keep the user's personal id in preferences. convertNumberUnit picks K, M
 * or G from the digit count of the number. calculateAge and getStarSign both parse the string and
 * read the calendar date in the system default zone. savePersonalId, getPersonalId and isOther
 * share the StyleConst.PERSONAL_ID key through PreferencesUtils, so isOther compares against
 * whatever savePersonalId last committed. A parse failure is logged and turned into 0 or null
 * instead of being thrown.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.content.Context;
import android.icu.text.DecimalFormatSymbols;
import android.text.TextUtils;
import android.util.Log;

import com.solsarel.apps.storeappob.consts.StyleConst;

import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Objects;

public class StyleUtils {

    /**
     * Tag used by every log call in this class.
     */
    private static final String _TAG = BasicUtils.getClassTag(StyleUtils.class);

    //    執行 數字單位轉換
    public static String convertNumberUnit(int bigNumber) {
        // The unit depends on the number of characters, not on the value. For a negative number
        // the minus sign counts as one of them, so -1000 has five characters and lands in the K
        // branch.
        int length_bigNumber = String.valueOf(bigNumber).length();
        // "###.#" keeps at most one decimal place, and RoundingMode.DOWN truncates it. For
        // example, 1999 / 1000 = 1.999 is shown as "1.9", not "2".
        DecimalFormat decimalFormat = new DecimalFormat("###.#");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        if ((4 <= length_bigNumber) && (7 > length_bigNumber)) {
//            return 4~6 -> K
            double result = (Math.floor(bigNumber) / 1000);
            // Math.floor returns a double, so the division keeps its fraction. For example, 12345
            // becomes 12.345 and then "12.3 K".
            return decimalFormat.format(result) + " K";
        } else if ((7 <= length_bigNumber) && (10 > length_bigNumber)) {
//            return 7~9 -> M
            double result = (Math.floor(bigNumber) / (1000 * 1000));
            // 1000 * 1000 still fits in an int. For example, 2500000 becomes 2.5 and then "2.5 M".
            return decimalFormat.format(result) + " M";
        } else if ((10 <= length_bigNumber)) {
//            return 10 or more -> G
            double result = (Math.floor(bigNumber) / (1000 * 1000 * 1000));
            // Ten digits is reached from 1,000,000,000 upward, and int tops out there. For
            // example, 2147483647 becomes 2.147... and then "2.1 G".
            return decimalFormat.format(result) + " G";
        }
        // Values with fewer than four characters, such as 0 to 999, are returned as plain digits.
        return String.valueOf(bigNumber);
    }

//    determine the age
    public static int calculateAge(String timeString) {
        // The string must be in yyyy-MM-dd form. Anything the formatter rejects ends in the
        // ParseException branch.
        DateFormat format_yMd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            long dateTime = Objects.requireNonNull(format_yMd.parse(timeString)).getTime();
            Timestamp dateStamp = new Timestamp(dateTime);
            Timestamp todayStamp = new Timestamp(System.currentTimeMillis());
            Log.v(_TAG, String.format(" \nfunc: calculateAge \ntime string: %s \ntimestamp: %s", timeString, dateStamp));

            // Both instants become calendar dates in the same zone, so Period counts whole years
            // only. A birthday that is still one day away leaves the age at the previous year. A
            // date in the future gives zero or a negative count.
            LocalDate dateLD = dateStamp.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate todayLD = todayStamp.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

//            return age -> int value
            if ((dateLD != null) && (todayLD != null))
                return Period.between(dateLD, todayLD).getYears();
        } catch (ParseException e) {
            Log.e(_TAG, String.format(" \nfunc: calculateAge \nParseException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
        // Returned when parsing fails. The caller cannot tell this apart from a real age under one
        // year.
        return 0;
    }

//    save the personal id
    public static void savePersonalId(Context mContext, String value) {
        // A null value leaves any stored id untouched.
        if (value == null)
            return;

        // An existing entry is removed before the new value is written under the same key.
        String remove = PreferencesUtils.getSharedPreferences(mContext, StyleConst.PERSONAL_ID);
        if (remove != null)
            PreferencesUtils.removeSharedPreferences(mContext, StyleConst.PERSONAL_ID);

        // This is the value that getPersonalId and isOther read back.
        PreferencesUtils.setSharedPreferencesByCommit(mContext, StyleConst.PERSONAL_ID, value);
        Log.v(_TAG, String.format(" \nfunc: savePersonalId \nmsg: save the personal id in the local \npersonal id: %s", value));
    }

//    get the personal id
    public static String getPersonalId(Context mContext) {
        return PreferencesUtils.getSharedPreferences(mContext, StyleConst.PERSONAL_ID);
    }

//    check whether the given id belongs to another user
    public static boolean isOther(Context mContext, String personalId) {
        // Objects.equals accepts nulls. With no stored id and a null argument the result is false;
        // with no stored id and a non-null argument it is true.
        return !Objects.equals(getPersonalId(mContext), personalId);
    }

//    convert the url to https
    public static String getUrlString(String url) {
        try {
            String result = url;
            if (!TextUtils.isEmpty(url))
                if (url.startsWith("http:"))
                    result = "https:" + url.substring(5);
            return result;
        } catch (NullPointerException e) {
            Log.e(_TAG, String.format("func: getUrlString \nNullPointerException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
        return url;
    }

//    數字轉成貨幣格式
    public static String toMoneyFormat(int value) {
        // The pattern "#,###" groups digits in threes and has no fraction part. For example,
        // 1234567 is shown as "1,234,567" when the grouping separator is a comma.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        android.icu.text.DecimalFormat moneyFormat = new android.icu.text.DecimalFormat("#,###", symbols);
        return moneyFormat.format(value);
    }

//    執行 determine the star-sign
    public static String getStarSign(String time_yMd, String Pattern) {
        // Unlike calculateAge, the caller supplies the date pattern.
        DateFormat format_yMd = new SimpleDateFormat(Pattern, Locale.getDefault());
        try {
            long dateTime = Objects.requireNonNull(format_yMd.parse(time_yMd)).getTime();
            Timestamp dateStamp = new Timestamp(dateTime);
            Log.v(_TAG, String.format(" \nfunc: calculateAge \ntime string: %s \ntimestamp: %s", time_yMd, dateStamp));

            // Only the month and day in the system default zone decide the sign; the year is
            // ignored.
            LocalDate dateLD = dateStamp.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            int day_of_month = dateLD.getDayOfMonth();

//            return star sign -> string
            switch (dateLD.getMonth()) {
                // Each month splits at a cutoff day. Days up to the cutoff give the earlier sign,
                // and later days give the next one. For example, January 20 returns 摩羯座 and
                // January 21 returns 水瓶座.
                case JANUARY:
                    if (day_of_month <= 20)
                        return "摩羯座";
                    else
                        return "水瓶座";
                case FEBRUARY:
                    if (day_of_month <= 18)
                        return "水瓶座";
                    else
                        return "雙魚座";
                case MARCH:
                    if (day_of_month <= 20)
                        return "雙魚座";
                    else
                        return "牡羊座";
                case APRIL:
                    if (day_of_month <= 20)
                        return "牡羊座";
                    else
                        return "金牛座";
                case MAY:
                    if (day_of_month <= 20)
                        return "金牛座";
                    else
                        return "雙子座";
                case JUNE:
                    if (day_of_month <= 21)
                        return "雙子座";
                    else
                        return "巨蟹座";
                case JULY:
                    if (day_of_month <= 22)
                        return "巨蟹座";
                    else
                        return "獅子座";
                case AUGUST:
                    if (day_of_month <= 22)
                        return "獅子座";
                    else
                        return "處女座";
                case SEPTEMBER:
                    if (day_of_month <= 22)
                        return "處女座";
                    else
                        return "天秤座";
                case OCTOBER:
                    if (day_of_month <= 23)
                        return "天秤座";
                    else
                        return "天蠍座";
                case NOVEMBER:
                    if (day_of_month <= 22)
                        return "天蠍座";
                    else
                        return "射手座";
                case DECEMBER:
                    if (day_of_month <= 21)
                        return "射手座";
                    else
                        return "摩羯座";
            }
        } catch (ParseException e) {
            Log.e(_TAG, String.format(" \nfunc: getStarSign \nParseException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
        // All twelve months return inside the switch, so null is reached only after a
        // ParseException.
        return null;
    }

}
