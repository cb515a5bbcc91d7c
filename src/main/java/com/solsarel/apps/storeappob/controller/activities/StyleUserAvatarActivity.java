/*
 * Shows a user avatar and lets the user replace it with a square crop of a camera shot or a
 * gallery image. A tap on the camera button checks permissions, then shows a bottom sheet; the
 * chosen action starts a capture or pick through imageLauncher, whose result is handed to UCrop.
 * UCrop returns through onActivityResult, where the cropped image is shown and kept as
 * avatarBitmap. The bitmap arrives at start as a sticky EventBus event and is posted back on the
 * bus when the user leaves. croppedImagePath is shared by action selection, capture and crop, so
 * it must be set before either launcher runs.
 */
package com.solsarel.apps.storeappob.controller.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.enumeration.BottomSheetAction;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ImageUtils;
import com.solsarel.apps.storeappob.controller.fragments.BottomSheetTakePicturesFragment;
import com.solsarel.apps.storeappob.view.style.StyleUserAvatarView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("unused")
public class StyleUserAvatarActivity extends BaseAppCompatActivity implements BottomSheetTakePicturesFragment.OnBottomSheetListener {
    private final static String _TAG = BasicUtils.getClassTag(StyleUserAvatarActivity.class);
    private static final String CROPPED_IMAGE_NAME = "CropImage.jpg";

    private StyleUserAvatarView avatarView = null;
    private Bitmap avatarBitmap = null;

    private Uri croppedImagePath = null;

    //PERMISSIONS
    private final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{CAMERA}
            : new String[]{
            CAMERA,
            READ_EXTERNAL_STORAGE,
    };

    /**
     * The result maps each requested permission to whether it was granted; the bottom sheet
     * appears only if every one was granted.
     */
    private final ActivityResultLauncher<String[]> multiplePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            isGranted -> {
                Log.d(_TAG, String.format("requestGalleryPermissionLauncher -> isGranted = %s", isGranted));
                if (isGranted.containsValue(false)) {
                    Log.w("PERMISSIONS", "At least one of the permissions was not granted");
                    Toast.makeText(this, "Read External Permission is Required to Read Gallery.", Toast.LENGTH_SHORT).show();
                } else {
                    //FINALLY SHOW
                    showBottomSheet();
                }
            });

    /**
     * Handles both the camera and the gallery intent; cancelled results are ignored.
     */
    private final ActivityResultLauncher<Intent> imageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                if (resultCode == RESULT_OK) {
                    // A gallery pick returns the chosen image's URI in the result data.
                    if (data != null && data.getData() != null) {
                        startCrop(data.getData());
                    } else {
                        // A camera capture writes to the EXTRA_OUTPUT URI and may return no data
                        // URI, so the crop reads from croppedImagePath instead.
                        startCrop(croppedImagePath);
                    }
                }
            }
    );

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are dropped, including crop errors that carry none.
        if (data == null) return;

        // UCrop's start(this) launches through startActivityForResult with REQUEST_CROP, which is
        // why crop results land here rather than in a launcher callback.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            try {
                handleCropResult(data);
            } catch (FileNotFoundException e) {
                Log.e(_TAG, String.format(" \nfunc: onActivityResult \nFileNotFoundException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * Sticky delivery hands over a bitmap posted before this activity registered; delivery happens
     * inside register(), so avatarBitmap is set before updateUI runs in onCreate. Null or
     * zero-byte bitmaps are ignored.
     */
    @Subscribe(sticky = true)
    public void onEvent(Bitmap bitmap) {
        if (bitmap != null && bitmap.getByteCount() > 0) {
            avatarBitmap = bitmap;
            // Removes the stored sticky event so later registrations do not get the same bitmap
            // again.
            EventBus.getDefault().removeStickyEvent(avatarBitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_user_avatar);
        // Must come before updateUI so the sticky bitmap is already in avatarBitmap when the image
        // is set.
        EventBus.getDefault().register(this);

        avatarView = new StyleUserAvatarView(this, (ViewGroup) findViewById(R.id.root_view));
        avatarView.getCameraBtn().setOnClickListener(v -> askPermissions());

        updateUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Posts the current bitmap, original or newly cropped, as a normal event for subscribers
        // registered at that moment.
        if (avatarBitmap != null) EventBus.getDefault().post(avatarBitmap);
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSelectAction(BottomSheetAction action) {
        // Gets a fresh target URI for each action, from the media store helper on Android 10 and
        // above and from the file helper below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            croppedImagePath = ImageUtils.getImageUriFromMedia(this, CROPPED_IMAGE_NAME);
        } else {
            croppedImagePath = ImageUtils.getImageUriFromFile(CROPPED_IMAGE_NAME);
        }

        Intent intent = null;
        switch (action) {
            case CAMERA:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImagePath);
                break;
            case GALLERY:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                break;
        }
        // Stays null for any action other than CAMERA or GALLERY, so nothing is launched.
        if (intent != null) {
            imageLauncher.launch(intent);
        }
    }

    private void updateUI() {
        if (avatarBitmap != null) avatarView.getUserAvatarImage().setImageBitmap(avatarBitmap);
        // Without the SHOW_CAMERA extra the button is hidden with INVISIBLE, so it still takes its
        // space in the layout.
        boolean showCamera = getIntent().getBooleanExtra(StyleConst.SHOW_CAMERA, false);
        avatarView.getCameraBtn().setVisibility(showCamera ? View.VISIBLE : View.INVISIBLE);
    }

    private void showBottomSheet() {
        BottomSheetTakePicturesFragment bottomSheet = BottomSheetTakePicturesFragment.newInstance();
        bottomSheet.setBottomSheetListener(this);
        bottomSheet.show(getSupportFragmentManager(), null);
    }

    private void askPermissions() {
        // On Android 13 and above only CAMERA is requested; below that READ_EXTERNAL_STORAGE is
        // requested too.
        if (!hasPermissions(PERMISSIONS)) {
            Log.d(_TAG, " \nfunc: askPermissions \nmsg: Launching multiple contract permission launcher for ALL required permissions");
            multiplePermissionLauncher.launch(PERMISSIONS);
        } else {
            Log.d(_TAG, " \nfunc: askPermissions \nmsg: All permissions are already granted");
            showBottomSheet();
        }
    }

    private boolean hasPermissions(String[] PERMISSIONS) {
        // Returns false at the first missing permission; an empty array passes, since the loop
        // never runs.
        if (PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(_TAG, " \nfunc: hasPermissions \nmsg: Permission is not granted: " + permission);
                    return false;
                }
                Log.d(_TAG, " \nfunc: hasPermissions \nmsg: Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    private void startCrop(Uri uri) {
        try {

            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(false);
            options.setToolbarTitle("");

            UCrop uCrop;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and above the crop writes to croppedImagePath; after a camera shot
                // that is also the source image.
                uCrop = UCrop.of(uri, croppedImagePath);
            } else {
                // Below Android 10 the crop writes to a fixed file in the app cache directory.
                uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), CROPPED_IMAGE_NAME)));
            }

            // A 1:1 ratio with free-style cropping off and bottom controls hidden gives the user
            // only a square crop.
            uCrop.withOptions(options).withAspectRatio(1, 1).start(this);

        } catch (Exception e) {
            Log.e(_TAG, String.format(" \nfunc: startCrop \nException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(_TAG, String.format(" \nfunc: handleCropError  \ncrop error: %s", cropError));
        } else {
            Log.e(_TAG, " \nfunc: handleCropError  \nmsg: Unexpected error.");
        }
    }

    private void handleCropResult(@NonNull Intent result) throws FileNotFoundException {
        // The output URI is the same on every crop because the file name is fixed.
        final Uri resultUri = UCrop.getOutput(result);

        //CLEAR CACHE BEFORE
        avatarView.getUserAvatarImage().setImageURI(null);
        // ImageView skips setImageURI when the URI equals the current one, so the null reset above
        // forces the new crop to load from the unchanged URI.
        avatarView.getUserAvatarImage().setImageURI(resultUri);

        try {
            // On IOException avatarBitmap keeps its earlier value, so a failed read posts the
            // previous bitmap on back even though the view shows the new crop.
            avatarBitmap = ImageUtils.getBitmapFromUri(this, resultUri);
        } catch (IOException e) {
            Log.e(_TAG, String.format(" \nfunc: handleCropResult \nIOException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

}
