/*
 * Builds a row for a followed user: a rounded avatar, a nickname, a follow button and a tag
 * button, all taken from an inflated layout. Each constructor runs init, which inflates the
 * layout, applies scaled padding and rounds the avatar's corners. Callers fill in the children
 * through the getters. needHideFollowBtn hides the follow button when the row's id matches the one
 * StyleUtils.getPersonalId returns.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

public class ComponentStyleFollowView extends ConstraintLayout {

  private ShapeableImageView avatarImg;
  private ComponentStyleButton followBtn;
  private TextView nickNameTv;
  private ComponentTagButton clickBtn;


  public ComponentStyleFollowView(Context context) {
    super(context);
    init(context);
  }

  public ComponentStyleFollowView(Context context, AttributeSet attrs) {
    // Styled attributes are ignored; the look comes only from the layout and init.
    super(context, attrs);
    init(context);
  }

  public ComponentStyleFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // Inflate
    inflate(context, R.layout.view_style_follow, this);

    // Padding is 16 on the sides and 10 at top and bottom, each converted from dp and then scaled
    // by resizeViewSize.
    setPadding(ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 16)),
      ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 10)),
      ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 16)),
      ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 10)));

    avatarImg = this.findViewById(R.id.style_follow_view_avatar_img);
    followBtn = this.findViewById(R.id.style_follow_view_follow_btn);
    nickNameTv = this.findViewById(R.id.style_follow_view_nickname_tv);
    clickBtn = this.findViewById(R.id.style_follow_view_click_button);

    avatarImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Every corner gets the same 26 dp rounded radius, built on the existing shape model so its
    // other settings stay.
    float cornerValue = ScreenUtils.convertDpToPixel(context, 26);
    avatarImg.setShapeAppearanceModel(avatarImg.getShapeAppearanceModel()
      .toBuilder()
      .setAllCorners(CornerFamily.ROUNDED, cornerValue)
      .build()
    );
  }


  public ComponentStyleButton getFollowBtn() {
    return followBtn;
  }

  public ShapeableImageView getAvatarImg() {
    return avatarImg;
  }

  public TextView getNickNameTv() {
    return nickNameTv;
  }

  public ComponentTagButton getClickBtn() {
    return clickBtn;
  }

  /**
   * INVISIBLE keeps the button's space, so the row's layout does not shift. id must be non-null,
   * since equals is called on it. Returns true when the button was hidden.
   */
  public boolean needHideFollowBtn(String id) {

    if (id.equals(StyleUtils.getPersonalId(getContext()))) {
      followBtn.setVisibility(INVISIBLE);
      return true;
    } else {
      followBtn.setVisibility(VISIBLE);
      return false;

    }
  }
}
