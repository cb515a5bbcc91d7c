/*
 * Builds a Material card that shows one questionnaire item: an image, a title, a unit label and a
 * row with a number. Each constructor calls init, which reads the styled attributes, fills in
 * defaults, inflates the layout and binds the child views, so the setters only work after
 * construction has finished. The setters keep the cached fields and the shown text in step.
 * showValue turns a RulerView unit into a unit label and shows the value row. The no-argument
 * setStrokeColor repaints the border and shadows to match the selected state.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.google.android.material.card.MaterialCardView;
import com.ob.widget.RulerView;

public class ComponentQuUnitCardView extends MaterialCardView {

  private TextView unitTxt;
  private TextView titleTxt;

  private ImageView imageOfUnitCardImg;

  private Drawable quImage;
  private String unitString;
  private String quTitle;
  /**
   * Starts at 0, which is also the fallback when the style sets no integer at index 3.
   */
  private int quValue;
  /**
   * Last unit passed to showValue; null until then.
   */
  private RulerView.IndicatorUnit unit;

  private LinearLayout valueLayout;
  private TextView valueTxt;

  public ComponentQuUnitCardView(Context context) {
    super(context);

    // With no attributes, init keeps only the resource defaults for unit, image and title.
    init(context, null);
  }

  public ComponentQuUnitCardView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // init recycles the TypedArray, so it must not be used after this call.
    init(context, context.obtainStyledAttributes(attrs, R.styleable.QuUnitCardView));
  }

  public ComponentQuUnitCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context, context.obtainStyledAttributes(attrs, R.styleable.QuUnitCardView));
  }

  private void init(Context context, TypedArray typedArray) {

    if (typedArray != null) {
      // Indices are positions in the QuUnitCardView styleable array; getString and getDrawable
      // return null when the attribute is absent, and the default block below relies on that.
      unitString = typedArray.getString(2);
      quValue = typedArray.getInt(3, quValue);
      quImage = typedArray.getDrawable(0);
      quTitle = typedArray.getString(1);

      //回收
      typedArray.recycle();
    }

    // Defaults fill in any value the style did not set
    if (unitString == null) unitString = getResources().getString(R.string.fragment_questionnaire_a5_qu_unit_cm);
    if (quImage == null) quImage = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a5_height, null);
    if (quTitle == null) quTitle = getResources().getString(R.string.fragment_questionnaire_a5_qu_title_height);

    // Inflate
    inflate(context, R.layout.view_qu_unit_cardview, this);

    // 外觀
    setRadius(ScreenUtils.convertDpToPixel(context, 8));
    // A transparent 1.5 dp stroke is set here, so setStrokeColor() only has to change its color
    // later.
    setCardElevation(ScreenUtils.convertDpToPixel(context, 3));
    setRippleColorResource(R.color.zxing_transparent);
    setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.zxing_transparent, null));
    setStrokeWidth((int) ScreenUtils.convertDpToPixel(context, 1.5f));

    // Set image
    imageOfUnitCardImg = findViewById(R.id.qu_unit_cardview_img);
    imageOfUnitCardImg.setImageDrawable(quImage);

    // 頁面標題
    titleTxt = findViewById(R.id.qu_unit_cardview_title);
    unitTxt = findViewById(R.id.qu_unit_cardview_unit);
    valueTxt = findViewById(R.id.qu_unit_cardview_value);
    titleTxt.setText(quTitle);
    unitTxt.setText(unitString);


    // Found after inflation; showValue and setQuValueVisibility depend on it, and its starting
    // visibility comes from the layout.
    valueLayout = findViewById(R.id.valueLayout);
  }

  /**
   * Requires init to have run, since imageOfUnitCardImg is bound there.
   */
  public void setImageOfUnitCardImg(Drawable quImage) {
    imageOfUnitCardImg.setImageDrawable(quImage);
    this.quImage = quImage;
  }

  public void setQuTitle(String quTitle) {
    this.quTitle = quTitle;
    titleTxt.setText(quTitle);
  }

  public String getQuTitle() {
    return quTitle;
  }

  public void setUnitString(String unitString) {
    this.unitString = unitString;
    unitTxt.setText(unitString);
  }

  /**
   * Updates the number only; unlike showValue, it leaves the unit label and the row's visibility
   * as they are.
   */
  public void setQuValue(int value) {
    this.quValue = value;
    valueTxt.setText(String.valueOf(value));
  }

  public void showValue(RulerView.IndicatorUnit unit, int value){
    this.unit = unit;
    this.quValue = value;
    // For example, KILOGRAM with 60 shows the kg string and 60. Any other unit falls to default
    // and keeps the previous unitString. A null unit makes the switch throw NullPointerException.
    switch (this.unit){
      case INCH:
        unitString = getResources().getString(R.string.fragment_questionnaire_a6_qu_unit_inch);
        break;
      case CENTIMETER:
        unitString = getResources().getString(R.string.fragment_questionnaire_a5_qu_unit_cm);
        break;
      case KILOGRAM:
        unitString = getResources().getString(R.string.fragment_questionnaire_a5_qu_unit_kg);
        break;
      default:
        break;
    }
    valueLayout.setVisibility(VISIBLE);
    unitTxt.setText(unitString);
    valueTxt.setText(String.valueOf(quValue));
  }

  /**
   * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
   */
  public void setQuValueVisibility(int value){
    valueLayout.setVisibility(value);
  }

  /**
   * Must be called after the selected state changes, so the gold border and shadows follow it;
   * this class never calls it itself.
   */
  public void setStrokeColor() {
    if (this.isSelected()) {
      setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));
      setOutlineAmbientShadowColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));
      setOutlineSpotShadowColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));
    } else {
      setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.zxing_transparent, null));
      setOutlineAmbientShadowColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
      setOutlineSpotShadowColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
    }
  }
}
