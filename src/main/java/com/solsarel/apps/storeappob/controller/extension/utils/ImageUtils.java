/*
 * Converts images between Bitmap, JPEG bytes, Base64 text, URIs, URLs and rendered views, plus two
 * helpers that build image URIs in external storage. The encoders and decoders pair up:
 * imageEncoder output goes to imageDecoder(String), and imageEncodeBytes output goes to
 * imageDecoder(byte[]). Both encoders compress to JPEG at quality 90, so a round trip drops alpha
 * and some detail. All methods are static and share no state.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.NetworkOnMainThreadException;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtils {

    private static final String _TAG = BasicUtils.getClassTag(BasicUtils.class);

    /**
     * Resolves the name against the external storage root. It returns a file URI only when that
     * file already exists, otherwise null.
     */
    public static Uri getImageUriFromFile(String imageFileName) {
        File storageDir = new File(Environment.getExternalStorageDirectory(), imageFileName);
        if (storageDir.exists()) {
            return Uri.fromFile(storageDir);
        }
        return null;
    }

    /**
     * Inserts a new image entry, titled with the given name, into the shared external images
     * collection, and returns the content URI the resolver assigns.
     */
    public static Uri getImageUriFromMedia(Context context, String imageFileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageFileName);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        return uri;
    }

    /**
     * Encode image bitmap to text
     */
    public static String imageEncoder(Bitmap bitmap) throws FileNotFoundException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] array = out.toByteArray();

        // NO_WRAP keeps the text on one line. imageDecoder decodes with DEFAULT, which also
        // accepts this unwrapped form.
        return Base64.encodeToString(array, Base64.NO_WRAP);
    }


    /**
     * Decode base64 string(text) to image bitmap
     */
    public static Bitmap imageDecoder(String encodeStr) {

        byte[] decode = Base64.decode(encodeStr, Base64.DEFAULT);

        // BitmapFactory returns null when the bytes are not a decodable image. Malformed Base64
        // makes Base64.decode throw IllegalArgumentException before that point.
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * Encode image bitmap to array-bytes
     */
    public static byte[] imageEncodeBytes(Bitmap bitmap) throws FileNotFoundException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] array = out.toByteArray();

        return array;
    }

    /**
     * Decode array-bytes to image bitmap
     */
    public static Bitmap imageDecoder(byte[] array) {
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    /**
     * Blocks until the whole image is downloaded, so it belongs off the main thread. On the main
     * thread the platform throws NetworkOnMainThreadException, which is caught here like any
     * IOException and turns into a null result.
     */
    public static Bitmap getBitmapFromURL(String urlString) {
        Bitmap myBitmap;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection)new URL(urlString).openConnection();
            connection.setDoInput(true);
            // A timeout of zero means connecting and reading wait without limit.
            connection.setConnectTimeout(0);
            connection.setReadTimeout(0);
            try (InputStream input = connection.getInputStream()) {
                myBitmap = BitmapFactory.decodeStream(input);
            }

        } catch (NetworkOnMainThreadException | IOException error) {
            Log.e(_TAG, String.format("get bitmap resource is failure, exception: %s",
                    error.getMessage()));
            myBitmap = null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, after try-with-resources has already
                // closed the input stream.
                connection.disconnect();
            }
        }

        return myBitmap;
    }

    /**
     * Creates a bitmap from the view.
     *
     * @return bitmap, the view drawn.
     */
    public static Bitmap getBitmapFromView(View view) {
        // The size comes from the view's current layout, so the view must already be measured and
        // laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        Bitmap bitmap;
        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        return bitmap;
    }
}
