/*
 * A header for a ruler-style input that shows a title, a read-only value field and a two-part unit
 * label, with an image that toggles between centimeters and inches. init reads the optional title
 * attribute, inflates the layout, fills in default labels and wires the switch image. The switch
 * image's click handler flips indicatorUnit and posts the new unit to unitObserver. setRulerUnit
 * lets callers set the unit and labels directly, touching the switch image only when it is
 * enabled. getIndicatorUnit reports CENTIMETER until a unit has been chosen.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.google.android.material.textfield.TextInputEditText;
import com.ob.widget.RulerView.IndicatorUnit;

public class QuRulerHeader extends ConstraintLayout {

    private String title;
    private int switchImg;
    private IndicatorUnit indicatorUnit;
    /**
     * Receives values only from the switch click handler; setRulerUnit does not post here, so
     * observers are not told about units set in code.
     */
    private final MutableLiveData<IndicatorUnit> unitObserver = new MutableLiveData<>();

    private TextView titleTv;
    private ImageView unitSwitchImg;
    private TextInputEditText userInputEd;
    private TextView unitEngTv, unitTwTv;

    public QuRulerHeader(@NonNull Context context) {
        super(context);
        // With no attributes there is nothing to read, so title stays null and the title text is
        // empty until setTitle is called.
        init(context, null);
    }

    public QuRulerHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, context.obtainStyledAttributes(attrs, R.styleable.QuRulerHeader));
    }

    public QuRulerHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, context.obtainStyledAttributes(attrs, R.styleable.QuRulerHeader));
    }

    private void init(Context context, TypedArray typedArray) {
        // Get self attributes data
        if (typedArray != null) {
            // Index 0 is the first attribute of the QuRulerHeader styleable; when it is absent,
            // the default height title string is used.
            title = (typedArray.getString(0) == null)? getResources().getString(R.string.fragment_questionnaire_a5_qu_title_height) : typedArray.getString(0);

            // Recycled right after reading, because the TypedArray must not be used after recycle.
            typedArray.recycle();
        }

        View.inflate(context, R.layout.view_qu_ruler, this);

        titleTv = findViewById(R.id.ruler_title);
        titleTv.setText(title);
        unitSwitchImg = findViewById(R.id.ruler_unit_switch);
        userInputEd = findViewById(R.id.ruler_user_input);
        // The value field is display-only, and callers fill it through getUserInputEd.
        userInputEd.setEnabled(false);
        unitEngTv = findViewById(R.id.ruler_unit);
        unitEngTv.setText(getResources().getString(R.string.fragment_questionnaire_a6_qu_unit_cm));
        unitTwTv = findViewById(R.id.ruler_unit_tw);
        // Hard-coded centimeter label shown until setRulerUnit replaces both unit texts.
        unitTwTv.setText(" 公分");

        // Init the common setting of the unit switch
        unitSwitchImg.setClickable(false);
        // Disabled, so clicks do not reach the listener until a caller enables the view through
        // getUnitSwitch().
        unitSwitchImg.setEnabled(false);
        unitSwitchImg.setOnClickListener(v -> {

            // A unit that was never set counts as CENTIMETER, so the first click switches to INCH.
            if (this.indicatorUnit == null) this.indicatorUnit = IndicatorUnit.CENTIMETER;

            // Tracing the switch: from CENTIMETER it stores INCH and shows the cm image, and from
            // INCH it stores CENTIMETER and shows the inch image. Any other unit, such as
            // KILOGRAM, matches no case and is posted unchanged.
            switch (this.indicatorUnit) {
                case INCH:
                    this.switchImg = R.drawable.android_question_switch_inch;
                    this.indicatorUnit = IndicatorUnit.CENTIMETER;
                    break;
                case CENTIMETER:
                    this.switchImg = R.drawable.android_question_switch_cm;
                    this.indicatorUnit = IndicatorUnit.INCH;
                    break;
            }
            unitSwitchImg.setImageResource(this.switchImg);
            // postValue delivers the value to observers later, on the main thread.
            unitObserver.postValue(this.indicatorUnit);
        });
    }

    public TextInputEditText getUserInputEd() {
        return userInputEd;
    }

    public ImageView getUnitSwitch() {
        return unitSwitchImg;
    }

    public void setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
    }

    public void setTitle(String title) {
        this.title = title;
        titleTv.setText(title);
    }

    /**
     * The argument must be non-null, because switching on a null enum throws NullPointerException.
     */
    public void setRulerUnit(IndicatorUnit indicatorUnit) {
        String eng = null;
        String tw = null;

        this.indicatorUnit = indicatorUnit;

        switch (this.indicatorUnit) {
            case INCH:
                eng = getResources().getString(R.string.fragment_questionnaire_a6_qu_unit_inch);
                tw = getResources().getString(R.string.fragment_questionnaire_a6_qu_unit_inch_tw);

                if (unitSwitchImg.isEnabled())
                    this.switchImg = R.drawable.android_question_switch_inch;
                break;
            case CENTIMETER:
                eng = getResources().getString(R.string.fragment_questionnaire_a5_qu_unit_cm);
                tw = getResources().getString(R.string.fragment_questionnaire_a5_qu_unit_cm_tw);

                if (unitSwitchImg.isEnabled())
                    this.switchImg = R.drawable.android_question_switch_cm;
                break;
            case KILOGRAM:
                eng = getResources().getString(R.string.fragment_questionnaire_a5_qu_unit_kg);
                tw = getResources().getString(R.string.fragment_questionnaire_a5_qu_unit_kg_tw);
                break;
        }

        unitEngTv.setText(eng);
        unitTwTv.setText(tw);
        if (unitSwitchImg.isEnabled())
        unitSwitchImg.setImageResource(this.switchImg);
    }

    public IndicatorUnit getIndicatorUnit() {
        // Mirrors the click handler's fallback, so callers never receive null.
        return this.indicatorUnit == null? IndicatorUnit.CENTIMETER : this.indicatorUnit;
    }

    public MutableLiveData<IndicatorUnit> getUnitObserver() {
        return unitObserver;
    }
}
