/*
 * Gathers static helpers shared across the app: a hashed device identifier, device and OS naming,
 * a blocking image download, asset JSON loading, CRC32 hex strings, soft-keyboard control, regex
 * validation with the password and email patterns, an installed-app check and intents for the
 * settings page or a store link. NetworkMonitor ties connectivity reports from ConnectionService
 * to a NetworkFailedFragment dialog and records the state in shared preferences. Several helpers
 * log a failure and return null, an empty string or false instead of throwing.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solsarel.apps.storeappob.controller.fragments.NetworkFailedFragment;
import com.solsarel.apps.storeappob.model.network.ConnectionService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @class   : BasicUtils
 *
 * @describe: this class is used to business common method
 *
 */
public final class BasicUtils {

    /**
     * getClassTag drops the first 25 characters of the class's fully qualified name, so every tag
     * built this way depends on that prefix length; a shorter name would make substring throw
     * during class initialization.
     */
    private static final String _TAG = getClassTag(BasicUtils.class);

    // password pattern: 包含英文大小寫以及數字長度為6-12個字元
    public static String passwordPattern = "(?=.*[0-9])(?=.*[a-zA-Z])[0-9A-Za-z!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?]{6,12}$";
    // email pattern: abc@abc.abc、abc@abc.abc.abc
    public static String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}";

    /**
     * get per class tag
     * @param clazz is class file object
     *
     * @return class name without the leading package part
     */
    public static String getClassTag(Class<?> clazz) { return clazz.getName().substring(25); }

    /**
     * generator device specific id
     *
     * @param context is context
     * @return String
     */
    public static String getDeviceID(Context context) {
        // Builds a fingerprint from a fixed prefix and the length of each Build field taken modulo
        // 10 or 20, so some pieces have two digits: a 7-character BOARD adds "7" and a
        // 13-character MODEL adds "13". The string is only input to the MD5 below and is never
        // returned as it is.
        StringBuilder m_szDevIDShort = new StringBuilder("02E" +
                (Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10) +
                (Build.DEVICE.length() % 10) + (Build.HOST.length() % 10) +
                (Build.MANUFACTURER.length() % 20) + "0BH" + (Build.MODEL.length() % 20) +
                (Build.PRODUCT.length() % 20) + (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) + (Build.USER.length() % 10));
        // When no radio version is reported, the constant "8U" takes the place of its length
        // digit.
        if (Build.getRadioVersion() != null && Build.getRadioVersion().length() > 0){
            m_szDevIDShort.append(Build.getRadioVersion().length() % 10);
        } else { m_szDevIDShort.append("8U"); }

        // Appends one length digit for each supported ABI in array order, or "F3" when the list is
        // empty.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                m_szDevIDShort.append(Build.SUPPORTED_ABIS[i].length() % 10);
            }
        } else { m_szDevIDShort.append("F3"); }

        // ANDROID_ID is appended last and is the only part not taken from build properties, so two
        // devices with identical builds still hash differently when their ANDROID_ID values
        // differ.
        String m_szDevID = m_szDevIDShort + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder m_szLongID = new StringBuilder();
        try {
            // MD5 yields 16 bytes and each one is written as two hex digits, so a successful call
            // returns 32 upper-case hex characters; if the digest throws, the error is logged and
            // the empty builder gives an empty string.
            MessageDigest m =  MessageDigest.getInstance("MD5");
            m.update(m_szDevID.getBytes(), 0, m_szDevID.length());
            byte[] p_md5Data = m.digest();
            for (byte p_md5Datum : p_md5Data) {
                int b =(0xFF & p_md5Datum);
                // Integer.toHexString gives a single digit for values up to 15, so a zero is put
                // in front: byte 0x0A becomes "0a", which is later upper-cased to "0A".
                if (b <= 0xF) { m_szLongID.append("0"); }
                m_szLongID.append(Integer.toHexString(b));
            }
        }catch (Exception e){
            Log.e(_TAG, String.format("getDeviceID -> %s", e.getMessage()));
        }

        return m_szLongID.toString().toUpperCase();
    }

    /**
     * get icon bitmap
     *
     * @param iconUrl is String
     * @return Bitmap
     */
    public static Bitmap getBitmapFromURL(String iconUrl){
        // Downloads and decodes in a blocking way. It returns null when the connection or read
        // fails, when it is called on the main thread (NetworkOnMainThreadException is caught), or
        // when BitmapFactory cannot decode the stream.
        Bitmap iconBitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(iconUrl).openConnection();
            connection.setDoInput(true);
            // A value of zero for both timeouts means the connect and the read wait without any
            // limit.
            connection.setConnectTimeout(0);
            connection.setReadTimeout(0);
            try (InputStream input = connection.getInputStream()) {
                iconBitmap = BitmapFactory.decodeStream(input);
            }
        } catch (NetworkOnMainThreadException | IOException e) {
            Log.e(_TAG, String.format("get bitmap resource is failure, exception: %s", e.getMessage()));
        } finally {
            // The connection is released on every path, including a failed or null decode.
            if (connection != null) { connection.disconnect(); }
        }
        return iconBitmap;
    }

    /**
     * get device of Os version
     * @return version
     */
    public static String getOSVersion() { return Build.VERSION.RELEASE; }

    /**
     * get device of manufacturer and model
     * @return name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // An empty model returns the literal "<EMPTY>" at once, without any capitalizing.
        if (TextUtils.isEmpty(model)) {
            return "<EMPTY>";
        }
        // startsWith is case-sensitive. With manufacturer "maker", model "maker x1" gives "Maker
        // X1" and model "X1" also gives "Maker X1", but manufacturer "Maker" with model "maker x1"
        // gives "Maker maker x1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Upper-cases the first letter of each word separated by whitespace and leaves every other
     * character unchanged. Non-letters before a word's first letter do not use up the flag, so
     * "9lives abc" becomes "9Lives Abc". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * assets file -> jsonObject
     *
     * @param context is a context
     * @param fileName is a String
     * @return jsonObject
     */
    public static JSONObject getAssetsFile(Context context, String fileName) {
        // Reads the whole asset as UTF-8 in chunks of 1024 characters and parses it as one JSON
        // object; a missing file, or text that is not a JSON object, is logged and gives null.
        JSONObject jsonObject = null;
        try (InputStream is = context.getAssets().open(fileName, AssetManager.ACCESS_UNKNOWN)) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            jsonObject = new JSONObject(writer.toString());
            reader.close();
        } catch (JSONException | IOException e) {
            Log.e(_TAG, String.format("get assets resource is failure., exception: %s", e.getMessage()));
        }
        return jsonObject;
    }

    /**
     * to encode crc 32 -> hex string upper
     *
     * @param content is string
     *
     * @return hex string upper
     */
    public static String generateCRC32(String content) {
        // The checksum covers the bytes of content in the platform default charset, and content
        // must be non-null.
        CRC32 crc = new CRC32();
        crc.update(content.getBytes());
        // Long.toHexString drops leading zeros, so a checksum of 0x000ABCDE first comes out as
        // "ABCDE".
        String crc32 = Long.toHexString(crc.getValue()).toUpperCase();
        Log.v(_TAG, String.format("generateCRC32 -> content-value: {crc 32 = %s}", crc32));

        // Left-pads with zeros to a width of 8, turning "ABCDE" into "000ABCDE"; a CRC32 value
        // never goes beyond 32 bits, so the string is never longer than 8.
        if (crc32.length() < 8) {
            for (; crc32.length() < 8; crc32 = String.format("0%s", crc32)) {}
            Log.d(_TAG, String.format("generateCRC32 -> content-value: {new crc32 = %s}", crc32));
        }
        return crc32;
    }

    /**
     * Hide keyboard
     * @param object the object is user view
     */
    public static void setHideKeyboard(Object object){
        // The choice rests on whether the runtime class's simple name contains ACTIVITY or
        // FRAGMENT, ignoring case, not on its type. Any other object is ignored, and a class whose
        // name matches but that is not the cast type throws ClassCastException.
        if(object.getClass().getSimpleName().toUpperCase().contains("ACTIVITY")){
            Activity mActivity = ((Activity) object);
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View v = mActivity.getCurrentFocus();
            // When nothing has focus, a new unattached View is used so that clearFocus and
            // getWindowToken have a receiver.
            if (v == null) { v = new View(mActivity); }
            v.clearFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        else if(object.getClass().getSimpleName().toUpperCase().contains("FRAGMENT")){
            Fragment mFragment = ((Fragment) object);
            // requireContext and requireView throw IllegalStateException when the fragment is
            // detached or has no view, so this branch needs a fragment whose view has been
            // created.
            InputMethodManager imm = (InputMethodManager) mFragment.requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mFragment.requireView().getWindowToken(), 0);
            mFragment.requireView().clearFocus();
        }
    }

    public static void showKeyboard(Context context, View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Nothing happens when the input method service is unavailable; otherwise the view is
        // given focus before the implicit show request.
        if (inputMethodManager != null) {
            v.requestFocus();
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Valid user account
     * @param regex the regex express
     * @return true if the text is not empty and matches the regex
     */
    public static boolean isValidated(String regex, CharSequence ch){
        Matcher matcher = Pattern.compile(regex).matcher(ch);
        return !TextUtils.isEmpty(ch) && matcher.matches();
    }

    /**
     * check if an app is installed
     *
     * @param context is context
     * @param packageName is package name
     *
     * @return boolean
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getApplicationInfo succeeds only for an installed package; NameNotFoundException is
            // the not-installed answer and becomes false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.w(_TAG, String.format("checkApkExist -> this device has uninstalled the Facebook app! nameNotFoundException: %s", nameNotFoundException.getLocalizedMessage()));
            nameNotFoundException.printStackTrace();
            return false;
        }
    }

    /**
     * jump to app settings intent
     * @param activity is context
     */
    public static void onOpenAppSettingsIntent(Activity activity) {
        // Opens this app's own details page in system settings, using a package URI built from the
        // activity's package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * jump to app store intent
     * @param activity is context
     * @describe open the store link, or the web page if no app handles it
     */
    public static void openPlayStore(Activity activity) {
        activity.getPackageName();
        // The first link is tried first; if no activity can handle it, the
        // ActivityNotFoundException leads to the second link, and an exception from that second
        // call reaches the caller.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/569dx4")));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/ref/41602")));
        }
    }

    public static void NetworkMonitor(Context context, String tag, final ConnectionService service, final NetworkFailedFragment mNetworkFailed) {
        try {
            // context must be an AppCompatActivity; otherwise the cast fails, the catch below only
            // logs it, and no monitoring is set up.
            final FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            // For each report the callback gets, NETWORK_CONNECTIVITY_STATE is set to AVAILABLE or
            // UNAVAILABLE before the dialog is handled.
            service.getConnectionService(context, isConnected -> {
                Log.i(_TAG, String.format("MonitorNetworkStatus \ntag = %s \nconnect status: %s", tag, isConnected));
                if (isConnected) {
                    PreferencesUtils.setSharedPreferences(context, "NETWORK_CONNECTIVITY_STATE", "AVAILABLE");
                    // The dialog is looked up under the tag plus NetworkFailedFragment._TAG, the
                    // same tag it is shown under, so true is posted to the shared live status only
                    // when a failure dialog is registered with the fragment manager; a plain
                    // connected report posts nothing.
                    if (fm.findFragmentByTag(tag + NetworkFailedFragment._TAG) != null) {
                        mNetworkFailed.dismiss();
                        ConnectionService.NetworkStatusModel.getInstance().getLiveNetworkStatus().postValue(true);
                    }

                } else {
                    PreferencesUtils.setSharedPreferences(context, "NETWORK_CONNECTIVITY_STATE", "UNAVAILABLE");
                    // A dialog that has not been added yet is shown under the combined tag; one
                    // that is already added has its Dialog shown again instead of being added a
                    // second time.
                    if (!mNetworkFailed.isAdded()) { mNetworkFailed.show(fm, tag + NetworkFailedFragment._TAG); }
                    else {
                        mNetworkFailed.getDialog().show();
                    }
                }
            });
        } catch (Exception e) { Log.e(_TAG, e.getMessage()); }
    }

    public static int getLineNumber() {
        // Returns the line number from the frame at index 2 of the current thread's stack trace,
        // or -1 when one of the checked parts is null.
        return Thread.currentThread() != null && Thread.currentThread().getStackTrace() != null &&
                Thread.currentThread().getStackTrace()[2] != null ? Thread.currentThread().getStackTrace()[2].getLineNumber() : -1;
    }

    /**
     * The version is a fixed literal, not read from the installed package info, so it changes only
     * when this line is edited.
     */
    public static String getAppVersion() { return "5.2.11"; }

}
