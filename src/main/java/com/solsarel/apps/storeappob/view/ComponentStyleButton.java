/*
 * Provides a MaterialButton with a fixed look and four text states. init applies the font,
 * centered white text, a scaled minimum width and padding, the brown background and a corner
 * radius that a style may override. setStatus then switches the text, text color, stroke and
 * background for one Status value and remembers it for getStatus. Status maps integer codes to
 * these states and falls back to UN_FOLLOW.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.google.android.material.button.MaterialButton;

public class ComponentStyleButton extends MaterialButton {

  /**
   * Null until setStatus is first called.
   */
  private Status status;
  private int cornerRadius;


  public ComponentStyleButton(Context context) {
    super(context);
    init(context, null);
  }

  public ComponentStyleButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, context.obtainStyledAttributes(attrs, R.styleable.ComponentStyleButton));
  }

  public ComponentStyleButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, context.obtainStyledAttributes(attrs, R.styleable.ComponentStyleButton));
  }

  private void init(Context context, TypedArray typedArray) {

    // The default radius passes 3 through ScreenUtils' pixel-to-dp and then dp-to-pixel
    // conversions and is cut to an int; a styled dimension at index 0 replaces it.
    cornerRadius = (int) ScreenUtils.convertDpToPixel(context, ScreenUtils.convertPixelToDp(context, 3));
    int backgroundColor = ResourcesCompat.getColor(context.getResources(), R.color.style_brown, null);
    if (typedArray != null) {
      cornerRadius = typedArray.getDimensionPixelSize(0, cornerRadius);

      typedArray.recycle();
    }

    // 設定
    setTypeface(ResourcesCompat.getFont(context, R.font.notosans_tc_regular));
    setGravity(Gravity.CENTER);
    setTextSize(ScreenUtils.adjustFontSize(context, 12));
    setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
    // Goes through setStyleCornerRadius so the field and the drawn radius agree.
    setStyleCornerRadius(cornerRadius);
    setBackgroundColor(backgroundColor);
    // Sizes go through convertDpToPixel and then resizeViewSize, so they follow ScreenUtils'
    // scaling, not raw dp.
    setMinWidth(ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 55)));
    setPadding(ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 10)), 0, ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 10)), 0);
  }

  /**
   * backgroundColorRes is a color resource id, not a color value. A null status throws
   * NullPointerException at the switch.
   */
  public void setStatus(Status status, int backgroundColorRes) {

    int textColor = 0;
    int strokeColor = 0;

    switch (status) {
      case FOLLOWING:
        // Only FOLLOWING and EDIT set a stroke width here; UN_FOLLOW and ADD keep the button's
        // current width and only make the stroke transparent.
        setStrokeWidth((int) ScreenUtils.convertDpToPixel(getContext(), 1));

        textColor = R.color.gray_black;
        strokeColor = R.color.style_gray;

        break;
      case UN_FOLLOW:
        textColor = R.color.white;
        strokeColor = R.color.zxing_transparent;

        break;
      case ADD:
        textColor = R.color.white;
        strokeColor = R.color.zxing_transparent;
        break;
      case EDIT:
        setStrokeWidth((int) ScreenUtils.convertDpToPixel(getContext(), 1));

        textColor = R.color.gray_black;
        strokeColor = R.color.style_gray;


      default:
        break;
    }

    setText(status.text);
    // Each Status case assigns both resource ids, so their starting zeros are never passed on.
    setTextColor(ResourcesCompat.getColor(getContext().getResources(), textColor, null));
    setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), backgroundColorRes, null));
    setStrokeColorResource(strokeColor);
    setRippleColorResource(R.color.gray_very_light);

    this.status = status;
  }

  public Status getStatus() {
    return status;
  }

  public void setStyleCornerRadius(int cornerRadius) {
    setCornerRadius(cornerRadius);
    this.cornerRadius = cornerRadius;
  }

  /*****************************************************************
   * enum
   *****************************************************************/
  public enum Status {

    /**
     * The int is the code used by getInstance; the string is the label setStatus shows.
     */
    FOLLOWING(1, "追蹤中"),
    UN_FOLLOW(2, "追蹤"),
    ADD(3, "新增"),
    EDIT(4, "編輯");

    private final String text;
    private final int value;

    Status(int value, String text) {
      this.value = value;
      this.text = text;

    }

    public int getValue() {
      return value;
    }

    public String getText() {
      return text;
    }

    /**
     * Searches the four values in order; an unknown code such as 0 or 5 returns UN_FOLLOW, never
     * null.
     */
    public static Status getInstance(int value) {
      for (Status status : Status.values()) {
        if (status.value == value) {
          return status;
        }
      }
      return UN_FOLLOW;
    }
  }

}
