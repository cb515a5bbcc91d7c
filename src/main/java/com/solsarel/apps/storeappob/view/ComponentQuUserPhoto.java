/*
 * Builds one photo tile for a questionnaire: a main image with an add icon and a delete icon over
 * it. initViews sets resource defaults, lets styled attributes override sizes, drawables, margins
 * and visibilities, then inflates the layout, fixes the tile's own size and binds the icons. A
 * parent hands in its container through setPhotoContainer, and pressing delete then removes this
 * tile from that container. Callers read the chosen Bitmap back through getPhoto and reach the
 * icons directly through the two instance getters.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;

public class ComponentQuUserPhoto extends ConstraintLayout {

  private ImageView userPhotoImg;
  private ImageView addImg;
  private ImageView deleteImg;

  //custom 參數
  private int width;
  private int height;
  private int quWidthOfUserPhoto;
  private int quHeightOfUserPhoto;
  private Drawable quSrcOfUserPhoto;
  /**
   * Set only by setPhoto; setUserPhotoRes changes the image without touching this field.
   */
  private Bitmap photo;

  private int quWidthOfAddPhoto;
  private int quHeightOfAddPhoto;
  private Drawable quSrcOfAddPhoto;
  /**
   * Holds a View visibility constant; it defaults to VISIBLE, while the delete icon defaults to
   * GONE.
   */
  private int quVisibilityOfAddPhoto;

  private int quWidthOfDeletePhoto;
  private int quHeightOfDeletePhoto;
  private Drawable quSrcOfDeletePhoto;
  private int quMarginTopOfDeletePhoto;
  private int quMarginBottomOfDeletePhoto;
  private int quMarginEndOfDeletePhoto;
  private int quVisibilityOfDeletePhoto;

  /**
   * Null until setPhotoContainer is called; while it is null, the delete click does nothing.
   */
  private ViewGroup photoContainer;

  public ComponentQuUserPhoto(Context context) {
    super(context);

    initViews(context, null);
  }

  public ComponentQuUserPhoto(Context context, AttributeSet attrs) {
    super(context, attrs);

    // This overload resolves the styleable against attrs and the context theme.
    initViews(context, context.obtainStyledAttributes(attrs, R.styleable.QuestionnaireUserPhoto));
  }

  public ComponentQuUserPhoto(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Passing defStyleAttr also lets a theme style supply the attributes.
    initViews(context, context.obtainStyledAttributes(attrs, R.styleable.QuestionnaireUserPhoto, defStyleAttr, 0));
  }

  private void initViews(Context context, TypedArray typedArray) {

    // 選填欄位
    width = getResources().getDimensionPixelSize(R.dimen.default_quWidth);
    // Defaults are set first so each styled read below can fall back to them.
    height = getResources().getDimensionPixelSize(R.dimen.default_quHeight);
    quSrcOfUserPhoto = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a21_bottom, null);
    quSrcOfAddPhoto = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a21_add, null);
    quSrcOfDeletePhoto = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a21_delete, null);
    quVisibilityOfDeletePhoto = View.GONE;
    quVisibilityOfAddPhoto = View.VISIBLE;

    if (typedArray != null) {
      width = typedArray.getDimensionPixelSize(12, width);
      height = typedArray.getDimensionPixelSize(0, height);

      // The per-image sizes and the delete margins start at 0 and stay 0 unless the style sets
      // them.
      quWidthOfUserPhoto = typedArray.getDimensionPixelSize(15, quWidthOfUserPhoto);
      quHeightOfUserPhoto = typedArray.getDimensionPixelSize(3, quHeightOfUserPhoto);
      // The styled drawable at index 9 is kept; without one the bundled drawable is used.
      Drawable styledUserPhoto = typedArray.getDrawable(9);
      quSrcOfUserPhoto = styledUserPhoto == null
          ? ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a21_bottom, null)
          : styledUserPhoto;

      quWidthOfAddPhoto = typedArray.getDimensionPixelSize(13, quWidthOfAddPhoto);
      quHeightOfAddPhoto = typedArray.getDimensionPixelSize(1, quHeightOfAddPhoto);
      // The hasValue checks keep the bundled drawable when the style omits these indices.
      if (typedArray.hasValue(7)) quSrcOfAddPhoto = typedArray.getDrawable(7);
      // The visibility attribute is read as an int and passed straight to setVisibility, so it
      // must hold VISIBLE, INVISIBLE or GONE.
      quVisibilityOfAddPhoto = typedArray.getInt(10, quVisibilityOfAddPhoto);

      quWidthOfDeletePhoto = typedArray.getDimensionPixelSize(14, quWidthOfDeletePhoto);
      quHeightOfDeletePhoto = typedArray.getDimensionPixelSize(2, quHeightOfDeletePhoto);
      if (typedArray.hasValue(8)) quSrcOfDeletePhoto = typedArray.getDrawable(8);
      quMarginTopOfDeletePhoto = typedArray.getDimensionPixelSize(6, quMarginTopOfDeletePhoto);
      quMarginBottomOfDeletePhoto = typedArray.getDimensionPixelSize(4, quMarginBottomOfDeletePhoto);
      quMarginEndOfDeletePhoto = typedArray.getDimensionPixelSize(5, quMarginEndOfDeletePhoto);
      quVisibilityOfDeletePhoto = typedArray.getInt(11, quVisibilityOfDeletePhoto);

      typedArray.recycle();
    }

    // 由外而內 Inflate
    inflate(context, R.layout.view_questionnaire_user_photo, this);
    // The size comes from the styled dimens, or the default dimens when none are set.
    setLayoutParams(new Constraints.LayoutParams(width, height));

    // 找到 FindViewById
    userPhotoImg = findViewById(R.id.user_photo);
    addImg = findViewById(R.id.add_photo);
    deleteImg = findViewById(R.id.delete_photo);

    // 設置View的屬性
    userPhotoImg.setImageDrawable(quSrcOfUserPhoto);
    addImg.setImageDrawable(quSrcOfAddPhoto);
    addImg.setVisibility(quVisibilityOfAddPhoto);
    deleteImg.setImageDrawable(quSrcOfDeletePhoto);
    deleteImg.setVisibility(quVisibilityOfDeletePhoto);

    // The listener reads photoContainer when clicked, so a container set after construction is
    // still used.
    deleteImg.setOnClickListener(view -> {
      if (photoContainer != null) deleteUserPhoto();
    });
  }

  /**
   * 移除整個含有使用者照片的view
   */
  private void deleteUserPhoto() {
    photoContainer.removeView(this);
  }

  public void setPhotoContainer(ViewGroup viewGroup){
    this.photoContainer = viewGroup;
  }

  public void setUserPhotoRes(Drawable userPhotoRes) {
    userPhotoImg.setImageDrawable(userPhotoRes);
    quSrcOfUserPhoto = userPhotoRes;
  }

  /**
   * Also stores the bitmap, so getPhoto returns exactly what was last set here.
   */
  public void setPhoto(Bitmap photo){
    userPhotoImg.setImageBitmap(photo);
    this.photo = photo;
  }

  /**
   * The photo given to setPhoto, or null for a tile that holds none.
   */
  public Bitmap getPhoto() {
    return photo;
  }

  /**
   * Exposed so callers can attach their own listeners; a new click listener on the delete icon
   * replaces the container removal set in initViews.
   */
  public ImageView getDeleteImgInstance(){
    return deleteImg;
  }
  public ImageView getAddImgInstance(){
    return addImg;
  }
}
