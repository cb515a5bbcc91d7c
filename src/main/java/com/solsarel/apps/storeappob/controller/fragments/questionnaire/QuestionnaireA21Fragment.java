/*
 * Lets the user add up to six photos for a questionnaire step, picked from the gallery or taken
 * with the camera, and returns them as Base64 strings through getPictures. Tapping the placeholder
 * panel calls askPermissions, which either requests PERMISSIONS or opens the chooser directly;
 * both paths end in the gallery result handler. The first photo goes through createPhotos, which
 * builds one photo tile plus one add tile, and each later photo goes through showUserPhoto, which
 * fills the trailing add tile and appends a new one. Deletes call restoreAddTile and post the
 * child count to observerOfPhotoCount, which brings back the placeholder when only the add tile
 * remains.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ImageUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.view.ComponentQuUserPhoto;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionnaireA21Fragment extends Fragment {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA21Fragment.class);
    private QuestionnaireResult
            questionnaireCallback = null;
    /**
     * Placeholder panel shown while the grid has no photos; initDefaultViews builds its contents
     * in code and makes it tappable to start the picker.
     */
    private ConstraintLayout defaultPhotoContainer = null;
    /**
     * Grid of ComponentQuUserPhoto tiles, with photo tiles first and at most one add tile last.
     * Its child count decides which method handles a new photo and when the placeholder returns.
     */
    private GridLayout photosContainer = null;
    private List<ComponentQuUserPhoto> userPhotoList = null;
    /**
     * Carries the grid's child count after each change; the observer in onCreateView reacts only
     * to a count of 1, the lone add tile.
     */
    private final MutableLiveData<Integer>
            observerOfPhotoCount = new MutableLiveData<>();
    private final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{android.Manifest.permission.CAMERA}
            : new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    }; // These PERMISSIONS are required to use the gallery or the camera; from Android 13 on, storage reads need none.
    /**
     * Requests every entry of PERMISSIONS in one prompt; its callback opens the chooser only when
     * all are granted.
     */
    private ActivityResultLauncher<String[]>
            multiplePermissionLauncher = null;
    /**
     * Runs the chooser built by chooserIntent and routes the returned picture into the grid.
     */
    private ActivityResultLauncher<Intent>
            galleryResultLauncher = null;

    public QuestionnaireA21Fragment() {
        // Required empty public constructor
    }

    public static QuestionnaireA21Fragment newInstance() {
        return new QuestionnaireA21Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnaire_a21, container, false);
        TextView quTV = view.findViewById(R.id.questionnaire_a_sequence);
        TextView quDocTV = view.findViewById(R.id.questionnaire_a_questionnaire);
        quTV.setText(getString(R.string.fragment_questionnaire_a21_question_number));
        quDocTV.setText(getString(R.string.fragment_questionnaire_a21_question));
        defaultPhotoContainer = view.findViewById(R.id.a21_default_photo_container);
        photosContainer = view.findViewById(R.id.a21_layout_container);
        // The host activity must implement QuestionnaireResult, or this cast throws
        // ClassCastException.
        questionnaireCallback = (QuestionnaireResult) view.getContext();
        // Reports (true, false) to the host as soon as the view is built; no other line in this
        // class calls requiredAnswer.
        questionnaireCallback.requiredAnswer(true, false);

        multiplePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> isGranted) -> {
            Log.d(_TAG, String.format("requestGalleryPermissionLauncher -> isGranted = %s", isGranted));
            // A single false in the result map counts as a denial; the user only gets a toast and
            // must tap again to retry.
            if (isGranted.containsValue(false)) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                Toast.makeText(requireContext(), "Read External Permission is Required to Read Gallery.", Toast.LENGTH_SHORT).show();
            } else {
                galleryResultLauncher.launch(chooserIntent());
            }
        });

        galleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // A cancelled chooser or an empty result leaves the grid untouched.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData()!= null) {
                Uri data = result.getData().getData();
                Bitmap bitmap;
                // A gallery pick returns a content URI. The camera branch below returns no URI and
                // carries its picture as the "data" extra bitmap instead.
                if (data!= null) {
                    try {
                        // Decodes the full image through the content resolver; an IOException
                        // lands in the catch and only shows a toast.
                        bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), data);
                        // An empty grid means no tile exists yet, so createPhotos builds the first
                        // pair; otherwise showUserPhoto fills the trailing add tile.
                        if (photosContainer.getChildCount() > 0) {
                            showUserPhoto(bitmap);
                        } else {
                            createPhotos(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(requireContext(), "Unable to load the selected picture.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    bitmap = (Bitmap) result.getData().getExtras().get("data");
                    if (photosContainer.getChildCount() > 0) {
                        showUserPhoto(bitmap);
                    } else {
                        createPhotos(bitmap);
                    }
                }
            }
        });

        // Created before any tile can be added, because createPhotos and appendAddTile append to
        // it.
        userPhotoList = new ArrayList<>();
        initDefaultViews();
        // Seeds the count, which is 0 here because the grid starts empty, before observing.
        // LiveData hands this latest value to the new observer, which ignores it because only 1
        // triggers the switch.
        observerOfPhotoCount.setValue(photosContainer.getChildCount());
        observerOfPhotoCount.observe(getViewLifecycleOwner(), childCount -> {
            Log.d(_TAG, " \nonChanged: child counts = " + childCount);
            // Example: with a photo plus the add tile, deleting the photo leaves the add tile
            // last, so restoreAddTile adds nothing and the count is 1. The placeholder then
            // returns, but the add tile stays in the grid, so the next pick goes through
            // showUserPhoto.
            if (childCount == 1) {
                photosContainer.setVisibility(View.GONE);
                defaultPhotoContainer.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    /**
     * Builds the placeholder in code: a base image pinned to the panel's top and sides, an avatar
     * and a camera icon centred on the base, and a note 15dp below it. Each view gets a generated
     * id because ConstraintSet addresses children by id. Each set clones the panel after addView
     * so that it includes the new child.
     */
    private void initDefaultViews() {
        ImageView avatarBottom = new ImageView(requireContext());
        avatarBottom.setImageResource(R.drawable.questionnaire_a21_bottom);
        avatarBottom.setId(View.generateViewId());
        defaultPhotoContainer.addView(avatarBottom);

        ConstraintSet photoFrameSet = new ConstraintSet();
        photoFrameSet.clone(defaultPhotoContainer);
        photoFrameSet.connect(avatarBottom.getId(), ConstraintSet.TOP,
                defaultPhotoContainer.getId(), ConstraintSet.TOP);
        photoFrameSet.connect(avatarBottom.getId(), ConstraintSet.START,
                defaultPhotoContainer.getId(), ConstraintSet.START);
        photoFrameSet.connect(avatarBottom.getId(), ConstraintSet.END,
                defaultPhotoContainer.getId(), ConstraintSet.END);
        photoFrameSet.applyTo(defaultPhotoContainer);

        ImageView userAvatar = new ImageView(requireContext());
        userAvatar.setImageResource(R.drawable.questionnaire_a21_img);
        userAvatar.setId(View.generateViewId());
        defaultPhotoContainer.addView(userAvatar);

        ConstraintSet avatarSet = new ConstraintSet();
        avatarSet.clone(defaultPhotoContainer);
        // Tying all four edges to the base centres the avatar over it; the camera icon below is
        // placed the same way.
        avatarSet.connect(userAvatar.getId(), ConstraintSet.TOP,
                avatarBottom.getId(), ConstraintSet.TOP);


        avatarSet.connect(userAvatar.getId(), ConstraintSet.START,
                avatarBottom.getId(), ConstraintSet.START);
        avatarSet.connect(userAvatar.getId(), ConstraintSet.END,
                avatarBottom.getId(), ConstraintSet.END);
        avatarSet.connect(userAvatar.getId(), ConstraintSet.BOTTOM,
                avatarBottom.getId(), ConstraintSet.BOTTOM);
        avatarSet.applyTo(defaultPhotoContainer);

        ImageView userAvatarCamera = new ImageView(requireContext());
        userAvatarCamera.setImageResource(R.drawable.questionnarie_a21_camera);
        userAvatarCamera.setId(View.generateViewId());
        defaultPhotoContainer.addView(userAvatarCamera);

        ConstraintSet cameraSet = new ConstraintSet();
        cameraSet.clone(defaultPhotoContainer);
        cameraSet.connect(userAvatarCamera.getId(), ConstraintSet.TOP,
                avatarBottom.getId(), ConstraintSet.TOP);
        cameraSet.connect(userAvatarCamera.getId(), ConstraintSet.BOTTOM,
                avatarBottom.getId(), ConstraintSet.BOTTOM);
        cameraSet.connect(userAvatarCamera.getId(), ConstraintSet.START,
                avatarBottom.getId(), ConstraintSet.START);
        cameraSet.connect(userAvatarCamera.getId(), ConstraintSet.END,
                avatarBottom.getId(), ConstraintSet.END);
        cameraSet.applyTo(defaultPhotoContainer);

        TextView description = new TextView(requireContext());
        description.setId(View.generateViewId());
        description.setText(getString(R.string.fragment_questionnaire_a21_note));
        description.setTextColor(getResources().getColor(R.color.gray, null));
        description.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.notosans_tc_medium));
        defaultPhotoContainer.addView(description);

        ConstraintSet descriptionSet = new ConstraintSet();
        descriptionSet.clone(defaultPhotoContainer);
        // The 15dp gap is converted to pixels because ConstraintSet margins are given in pixels.
        descriptionSet.connect(description.getId(), ConstraintSet.TOP,
                avatarBottom.getId(), ConstraintSet.BOTTOM,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 15F));
        descriptionSet.connect(description.getId(), ConstraintSet.START,
                avatarBottom.getId(), ConstraintSet.START);
        descriptionSet.connect(description.getId(), ConstraintSet.END,
                avatarBottom.getId(), ConstraintSet.END);

        descriptionSet.applyTo(defaultPhotoContainer);


        // Default view set visible.
        defaultPhotoContainer.setVisibility(View.VISIBLE);

        // Photos gridlayout set gone
        photosContainer.setVisibility(View.GONE);

        // Tapping the placeholder starts the same permission-then-chooser path that the add tile
        // uses.
        defaultPhotoContainer.setOnClickListener((View v) -> {
            askPermissions(multiplePermissionLauncher);
        });
    }

    /**
     * Builds the first pair of tiles: index 0 holds the user's photo with its delete button, and
     * index 1 is the add tile with a hidden delete button. It is called only when the grid has no
     * children.
     */
    private void createPhotos(Bitmap userPhoto) {
        if (defaultPhotoContainer.getVisibility() == View.VISIBLE) {
            defaultPhotoContainer.setVisibility(View.GONE);
        }
        if (photosContainer.getVisibility() == View.GONE) {
            photosContainer.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < 2; i++) {
            ComponentQuUserPhoto perPhoto = new ComponentQuUserPhoto(requireContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (i == 1) { // i = 1 means this gridlayout perPhoto is default.
                perPhoto.setUserPhotoRes(ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a21_bottom, null));
                perPhoto.getDeleteImgInstance().setVisibility(View.INVISIBLE);
                perPhoto.setOnClickListener((View v) -> {
                    askPermissions(multiplePermissionLauncher);
                });
            } else { // this gridlayout perPhoto is the user photo we are going to show.
                perPhoto.setPhoto(userPhoto);
                perPhoto.getDeleteImgInstance().setVisibility(View.VISIBLE);
                perPhoto.getAddImgInstance().setVisibility(View.GONE);
                perPhoto.setOnClickListener(null);
                // Delete removes this tile, lets restoreAddTile put back an add tile if the grid
                // was full, and then posts the new count.
                perPhoto.getDeleteImgInstance().setOnClickListener((View v) -> {
                    photosContainer.removeView(perPhoto);
                    restoreAddTile();
                    observerOfPhotoCount.setValue(photosContainer.getChildCount());
                });
            }
            perPhoto.setLayoutParams(lp);
            perPhoto.setPhotoContainer(photosContainer);
            photosContainer.addView(perPhoto);
            userPhotoList.add(perPhoto);
            Log.d(_TAG, String.format(" \nfunc: createPhotos \nchild count = %d", photosContainer.getChildCount()));
        }
        // Posted once both tiles stand; a count of one would read as every photo deleted.
        observerOfPhotoCount.setValue(photosContainer.getChildCount());
    }

    /**
     * Fills the last child, which is the add tile, with the photo, then appends a new add tile
     * while the grid has fewer than 6 children. Example: 5 children (4 photos plus the add tile)
     * become 5 photos, and since 5 < 6 a sixth child is added as the add tile. The next photo
     * fills that tile; with 6 children none is appended, so the grid caps at 6 photos.
     */
    private void showUserPhoto(Bitmap userPhoto) {
        if (defaultPhotoContainer.getVisibility() == View.VISIBLE) {
            defaultPhotoContainer.setVisibility(View.GONE);
        }
        if (photosContainer.getVisibility() == View.GONE) {
            photosContainer.setVisibility(View.VISIBLE);
        }

        // Relies on the add tile being the last child, which appendAddTile and restoreAddTile
        // keep.
        int selectedChildIndex = photosContainer.getChildCount() - 1;
        ComponentQuUserPhoto currentPhotoInstance = getUserPhoto(selectedChildIndex);
        currentPhotoInstance.setPhoto(userPhoto);
        currentPhotoInstance.getAddImgInstance().setVisibility(View.GONE);
        currentPhotoInstance.getDeleteImgInstance().setVisibility(View.VISIBLE);
        // Clearing the click listener stops a filled tile from reopening the picker.
        currentPhotoInstance.setOnClickListener(null);
        currentPhotoInstance.getDeleteImgInstance().setOnClickListener((View v) -> {
            photosContainer.removeView(currentPhotoInstance);
            restoreAddTile();
            observerOfPhotoCount.setValue(photosContainer.getChildCount());
        });

        if (photosContainer.getChildCount() < 6) {
            appendAddTile();
        }
        observerOfPhotoCount.setValue(photosContainer.getChildCount());
        Log.d(_TAG, String.format(" \nfunc: showUserPhotos \nchild count = %d", photosContainer.getChildCount()));
    }

    private ComponentQuUserPhoto getUserPhoto(int indexOfUserPhotos) {
        return (ComponentQuUserPhoto) photosContainer.getChildAt(indexOfUserPhotos);
    }

    /**
     * Appends an add tile when the last child holds a photo, so the add tile stays last.
     */
    private void restoreAddTile() {
        // Example: a full grid of 6 photos has no add tile, so deleting one leaves 5 children with
        // a photo last, and an add tile is appended. If the last child has no photo, it is the add
        // tile and nothing is added.
        int count = photosContainer.getChildCount();
        if (count == 0 || getUserPhoto(count - 1).getPhoto() == null) {
            return;
        }
        appendAddTile();
    }

    /**
     * Appends the add tile, whose tap asks for the permissions and opens the picker.
     */
    private void appendAddTile() {
        ComponentQuUserPhoto defaultPhoto = new ComponentQuUserPhoto(requireContext());
        defaultPhoto.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        defaultPhoto.setUserPhotoRes(ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a21_bottom, null));
        defaultPhoto.getDeleteImgInstance().setVisibility(View.INVISIBLE);
        defaultPhoto.getAddImgInstance().setVisibility(View.VISIBLE);
        defaultPhoto.setPhotoContainer(photosContainer);
        photosContainer.addView(defaultPhoto);
        userPhotoList.add(defaultPhoto);
        defaultPhoto.setOnClickListener(v -> askPermissions(multiplePermissionLauncher));
    }

    /**
     * The photos the grid holds now, each as a Base64 JPEG string; the add tile holds none.
     */
    public String[] getPictures() {
        // Walks the grid in child order and skips tiles without a bitmap. A photo whose encoding
        // throws FileNotFoundException is logged and left out, so the array can be shorter than
        // the number of photos.
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < photosContainer.getChildCount(); i++) {
            Bitmap photo = getUserPhoto(i).getPhoto();
            if (photo != null) {
                try {
                    pictures.add(ImageUtils.imageEncoder(photo));
                } catch (FileNotFoundException e) {
                    Log.e(_TAG, String.format(" \nfunc: getPictures \nFileNotFoundException: %s", e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
        }
        return pictures.toArray(new String[0]);
    }


    private Intent chooserIntent () {
        // The gallery pick is the chooser's main target, and the camera capture is offered beside
        // it through EXTRA_INITIAL_INTENTS.
        Intent galleryintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhototIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent = Intent.createChooser(galleryintent, "Select or take a new picture");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhototIntent});
        return chooserIntent;
    }

    // Asks permissions from the user.
    private void askPermissions(ActivityResultLauncher<String[]> launcher){
        // Missing any one permission sends the whole array to the launcher, whose callback opens
        // the chooser once everything is granted.
        if(!hasPermissions(PERMISSIONS)){
            Log.d(_TAG, " \nfunc: askPermissions \nmsg: Launching multiple contract permission launcher for ALL required permissions");
            launcher.launch(PERMISSIONS);
        }else{
            Log.d(_TAG, " \nfunc: askPermissions \nmsg: All permissions are already granted");
            galleryResultLauncher.launch(chooserIntent());
        }
    }


    /**
     * Checks permissions in array order and stops at the first missing one with a log and a toast;
     * a null array returns false.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission: permissions) {
                if (ActivityCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(_TAG, " \nfunc: hasPermissions \nmsg: Permission is not granted: " + permission);
                    Toast.makeText(requireContext(), " \nfunc: hasPermissions \nmsg: Permission is Required to Use Gallery Or Take Picture.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                Log.d(_TAG, " \nfunc: hasPermissions \nmsg: Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }



}
