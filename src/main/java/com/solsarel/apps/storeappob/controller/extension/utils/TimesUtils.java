/*
 * Converts between epoch times, formatted strings and LocalDateTime values. The units differ by
 * method. convertDateTimeWithGMT takes seconds, while convertDateTime, toLocalDateTime and
 * toUTCLocalDateTime take milliseconds. convertStringToTimeStamp returns milliseconds and reads
 * the string as UTC, so feeding its result to convertDateTime in another zone shifts the shown
 * time by that zone's offset.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public final class TimesUtils {

    private static final String _TAG = BasicUtils.getClassTag(TimesUtils.class);

//    执行 Convert timestamp to string time as GMT
    public static String convertDateTimeWithGMT(long timeStamp, @NonNull String Pattern, @Nullable TimeZone timeZone) {
        Log.v(_TAG, String.format("convert datetime with GMT -> content-values: " +
                        "{timeStamp = %d}, " +
                        "{pattern = %s}, " +
                        "{timeZone = %s}"
                , timeStamp, Pattern, timeZone));

        final SimpleDateFormat format = new SimpleDateFormat(Pattern, Locale.getDefault());
        // A null zone falls back to the device's default zone.
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);

        // The input is in seconds and is scaled to milliseconds. For example, 1700000000 becomes
        // 1700000000000.
        return format.format(new Date(timeStamp * 1000L));
    }

//    执行 Convert timestamp to string time
    public static String convertDateTime(long timeStamp, @NonNull String Pattern) {
        Log.v(_TAG, String.format("convert datetime -> content-values: " +
                        "{timeStamp = %d}, " +
                        "{pattern = %s}"
                , timeStamp, Pattern));

        final SimpleDateFormat format = new SimpleDateFormat(Pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        // The input is already in milliseconds here, unlike convertDateTimeWithGMT.
        return format.format(new Date(timeStamp));
    }

//    執行 convert string time to timestamp
    public static long convertStringToTimeStamp(String timeString, @NonNull String Pattern) {
        DateFormat format_yMd = new SimpleDateFormat(Pattern, Locale.getDefault());
        // The string is parsed as UTC, so the result does not depend on the device zone.
        format_yMd.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Stays 0 when parsing fails, which is the same value as the epoch start itself.
        long dateTime = 0;
        try {
            dateTime = Objects.requireNonNull(format_yMd.parse(timeString)).getTime();
            Timestamp dateStamp = new Timestamp(dateTime);
            Log.v(_TAG, String.format(" \nfunc: convertStringToTimeStamp \ntime string: %s \ntimestamp: %s", timeString, dateStamp));
        } catch (ParseException e) {
            Log.e(_TAG, String.format(" \nfunc: convertStringToTimeStamp \nParseException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
        return dateTime;
    }

//    执行 Convert timestamp to Local Date Time
    public static LocalDateTime toLocalDateTime(long timeStamp) {
        // Gives the wall-clock fields in the device zone.
        return LocalDateTime.ofInstant(
                Instant.ofEpochMilli(timeStamp),
                ZoneId.systemDefault()
        );
    }

//    执行 Convert timestamp to UTC
    public static LocalDateTime toUTCLocalDateTime(long timeStamp) {
        // Gives the wall-clock fields at UTC, whatever the device zone is.
        return LocalDateTime.ofInstant(
                Instant.ofEpochMilli(timeStamp),
                ZoneId.ofOffset("UTC", ZoneOffset.UTC)
        );
    }

}
