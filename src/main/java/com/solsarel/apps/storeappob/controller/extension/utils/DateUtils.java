package com.solsarel.apps.storeappob.controller.extension.utils;

import android.util.Log;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

/**
 * Parsing uses the default locale, and the year, month and day getters use the default time zone,
 * so results follow device settings. getMonth returns 1–12 and getDayOfYear returns 1–366.
 */
public class DateUtils {

    private final static String _TAG = BasicUtils.getClassTag(DateUtils.class);

    /**
     * Unix time stamp -> timestamp
     * @param timeStamp is unix time stamp in milliseconds
     *
     * @return Timestamp
     */
    public static Timestamp toTimestamp(long timeStamp) { return new Timestamp(timeStamp); }

    /**
     * DataTime -> timestamp
     * @param date is string
     * @param pattern is date pattern
     *
     * @return Timestamp, epoch if the date cannot be parsed
     */
    public static Timestamp toTimestamp(String date, String pattern) {
        Date d;
        // A new formatter is created per call, so calls share no formatter state. Month and day
        // names in the pattern follow the default locale.
        DateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            Log.e(_TAG, String.format(" \nfunc: getStarSign \nParseException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
            d = null;
        }
        // Unparseable text gives time 0, not null or an exception. Callers cannot tell this apart
        // from a real time of 0.
        return new Timestamp(d != null ? d.getTime() : 0);
    }

    /**
     * get year with timestamp
     * @param timestamp is Timestamp
     *
     * @return integer year
     */
    public static int getYear(Timestamp timestamp) { return timestamp.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getYear(); }

    /**
     * get month with timestamp
     * @param timestamp is Timestamp
     *
     * @return integer month
     */
    public static int getMonth(Timestamp timestamp) { return timestamp.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getMonth().getValue(); }

    /**
     * get day of year with timestamp
     * @param timestamp is Timestamp
     *
     * @return integer day of year
     */
    public static int getDayOfYear(Timestamp timestamp) { return timestamp.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getDayOfYear(); }

}
