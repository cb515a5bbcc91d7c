/*
 * Binds the profile edit screen's widgets from the hosting activity and relays each user edit to
 * one OnProfileChangedListener. The Context constructor looks up the views, builds the three
 * birthday radio buttons in code, and attaches text watchers and click handlers. The no-arg
 * constructor skips all of that and leaves every view field null. Setters push stored profile
 * values into the fields, and setting text fires the same watchers, so the listener has to be set
 * before any setter runs. Birthday and area are chosen in a MaterialDatePicker and a NumberPicker
 * dialog, and birthdayLong carries the last chosen birthday between picker sessions.
 */
package com.solsarel.apps.storeappob.view.style;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.TimesUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.textfield.TextInputEditText;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StyleUserEditEditingView {
    private ShapeableImageView userAvatar;
    private MaterialButton cameraBtn;
    private TextInputEditText nicknameField;
    private TextInputEditText heightField;
    private TextView birthdayField;
    private RadioGroup birthdayOptionsRg;
    private MaterialRadioButton birthdayRb;
    private MaterialRadioButton showAgeRg;
    private MaterialRadioButton showStarSignRb;
    private MaterialCheckBox checkBox;
    private TextView areaField;
    /**
     * Birthday as epoch milliseconds at local midnight; 0 means none, and only a positive value is
     * used to reopen the picker on that day.
     */
    private long birthdayLong;
    private TextInputEditText introductionField;
    private TextView lengthCounterTv;
    /**
     * The text watchers and the checkbox call this without a null check, so it must be set before
     * any watched field changes.
     */
    private OnProfileChangedListener profileChangedListener;

    public void setOnProfileChangedListener(OnProfileChangedListener listener) {
        this.profileChangedListener = listener;
    }

    public interface OnProfileChangedListener {
        void onNicknameChanged(String nickname);

        void onHeightChanged(int height);

        void onBirthdayChanged(long timestamp);

        void onAreaVisibilityChanged(boolean hideArea);

        void onAreaChanged(String area);

        void onIntroductionChanged(String introduction);
    }

    /**
     * Runs no init, so every view field stays null until something else fills it.
     */
    public StyleUserEditEditingView() {
    }

    public StyleUserEditEditingView(Context context) {
        init(context);
    }

    @SuppressLint("SetTextI18n")
    private void init(Context context) {
        // The context must be the AppCompatActivity whose layout holds these ids, because of this
        // cast and the findViewById lookups.
        AppCompatActivity activity = (AppCompatActivity) context;

        MaterialDivider avatarDivider = activity.findViewById(R.id.edit_avatar_divider);
        userAvatar = activity.findViewById(R.id.edit_avatar);
        // Posted so it runs after layout, when getWidth is measured. Half the width as the corner
        // radius makes a square avatar round, e.g. 120 px wide gives radius 60.
        userAvatar.post(() -> {
            float radius = (userAvatar.getWidth() / 2f);
            userAvatar.setShapeAppearanceModel(userAvatar.getShapeAppearanceModel()
                    .toBuilder()
                    .setAllCorners(CornerFamily.ROUNDED, radius)
                    .build());

        });
        cameraBtn = activity.findViewById(R.id.edit_camera_btn);
        nicknameField = activity.findViewById(R.id.edit_nickname_ed);
        heightField = activity.findViewById(R.id.edit_height_ed);
        birthdayField = activity.findViewById(R.id.edit_birthday_tv);
        areaField = activity.findViewById(R.id.edit_area_tv);
        birthdayOptionsRg = activity.findViewById(R.id.edit_radio_group);
        checkBox = activity.findViewById(R.id.edit_checkbox);
        introductionField = activity.findViewById(R.id.edit_intro_ed);
        lengthCounterTv = activity.findViewById(R.id.edit_counter);
        // The counter starts at 0/30 and hidden. The introduction watcher updates its text, but
        // nothing here shows it; callers can reach it through getLengthCounter.
        lengthCounterTv.setText(String.format(Locale.getDefault(), "%d/30", 0));
        lengthCounterTv.setVisibility(View.INVISIBLE);

        // Labels in radio order: 0 keeps the birthday private, 1 shows age, 2 shows star sign.
        // setBirthdayVisibility and setBirthdayFieldsAppearance depend on this order.
        String[] arr = {context.getString(R.string.activity_style_user_edit_text_birthday_private),
                context.getString(R.string.activity_style_user_edit_text_show_age),
                context.getString(R.string.activity_style_user_edit_text_show_star_sign)
        };

        // One LayoutParams instance with an 11 dp end margin, scaled by ScreenUtils, is shared by
        // all three buttons.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        ((LinearLayout.LayoutParams) layoutParams).setMarginEnd(
                ScreenUtils.resizeViewSize(
                        context,
                        ScreenUtils.convertDpToPixel(context, 11.f)
                )
        );

        for (short i = 0; i < 3; i++) {
            MaterialRadioButton materialRadioButton = new MaterialRadioButton(context);

            // These buttons are not inflated from XML, so generated ids are what let the
            // RadioGroup tell its children apart when tracking the checked one.
            materialRadioButton.setId(View.generateViewId());
            materialRadioButton.setLayoutParams(layoutParams);
            materialRadioButton.setTextSize(ScreenUtils.adjustFontSize(context, 14.f));
            materialRadioButton.setTypeface(ResourcesCompat.getFont(context, R.font.notosans_tc_regular));
            materialRadioButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.style_black_dark, null));
            materialRadioButton.setText(arr[i]);

            birthdayOptionsRg.addView(materialRadioButton);

            // Keeps a field for each button by index; the default branch cannot run because the
            // loop stops at 2.
            switch (i) {
                case 0 -> birthdayRb = materialRadioButton;
                case 1 -> showAgeRg = materialRadioButton;
                case 2 -> showStarSignRb = materialRadioButton;
                default -> throw new IllegalStateException("Unexpected value: " + i);
            }
        }

        nicknameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so leading or trailing spaces never reach the listener.
                profileChangedListener.onNicknameChanged(editable.toString().trim());
            }
        });
        heightField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString().trim();
                // Empty or whitespace-only text reports height 0; any other text is parsed as a
                // decimal int after trimming.
                profileChangedListener.onHeightChanged(TextUtils.isEmpty(temp) ? 0 : Integer.parseInt(temp));
            }
        });
        introductionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                profileChangedListener.onIntroductionChanged(temp);
                // Shows the untrimmed length, e.g. "Hi there" gives 8/30.
                lengthCounterTv.setText(String.format(Locale.getDefault(), "%d/30", temp.length()));
            }
        });

        // A checked box means the area is hidden
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            profileChangedListener.onAreaVisibilityChanged(isChecked);
        });
        areaField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                // The area text changes only through setArea and the picker's OK button; both
                // paths reach the listener here.
                profileChangedListener.onAreaChanged(temp);
            }
        });
        // Birthday and area are picked in dialogs rather than typed.
        birthdayField.setOnClickListener(view -> showBirthdayPicker(context, view));
        areaField.setOnClickListener(view -> showAreaPicker(context, areaField));
    }

    public ShapeableImageView getUserAvatarImage() {
        return userAvatar;
    }

    public MaterialButton getCameraBtn() {
        return cameraBtn;
    }

    public TextView getBirthdayField() {
        return birthdayField;
    }

    public RadioGroup getBirthdayOptionsRg() {
        return birthdayOptionsRg;
    }

    /**
     * Shows the areas from R.array.style_edit_areas in a NumberPicker dialog. The current area
     * text is preselected when it matches an entry; otherwise the wheel starts at index 0. OK
     * writes the chosen entry into areaField, which fires its watcher.
     */
    private void showAreaPicker(Context context, TextView areaField) {
        String[] arr = context.getResources().getStringArray(R.array.style_edit_areas);
        NumberPicker numberPicker = new NumberPicker(context);
        // The max is set before setValue so that indices up to arr.length - 1 are accepted and not
        // clamped.
        numberPicker.setMaxValue(arr.length - 1);

        String nodeText = areaField.getText().toString();
        if (TextUtils.isEmpty(nodeText)) {
            numberPicker.setValue(0);
        } else {
            List<String> areas = Arrays.asList(arr);
            if (areas.contains(nodeText)) {
                numberPicker.setValue((short) areas.indexOf(nodeText));
            }
        }
        numberPicker.setMinValue(0);
        // Maps each index 0..length-1 to its area name, matching the range set above.
        numberPicker.setDisplayedValues(arr);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // setSelectionDividerHeight, setTextSize and setTextColor on NumberPicker exist only from
        // API 29, so older devices keep the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            numberPicker.setSelectionDividerHeight(0);
            numberPicker.setTextSize(ScreenUtils.adjustFontSize(context, 52.f));
            numberPicker.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.gold, null));
        }
        numberPicker.setOnValueChangedListener((numberPicker1, oldVal, newVal) -> {

        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(numberPicker);
        alertDialogBuilder.setNegativeButton("取消", (dialog, which)
                        -> dialog.dismiss())
                .setPositiveButton("確定", (dialog, which) -> {
                    // Reads the wheel only when OK is pressed, so scrolling and then cancelling
                    // leaves areaField unchanged.
                    String area = String.valueOf(arr[numberPicker.getValue()]);
                    areaField.setText(area);
                    dialog.dismiss();
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @SuppressLint("SetTextI18n")
    public void showBirthdayPicker(Context ctx, View view) {
        MaterialDatePicker.Builder<Long> datePickerBuilder = MaterialDatePicker.Builder.datePicker();

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // UTC midnight of today, the unit MaterialDatePicker uses for selections.
        long selection = MaterialDatePicker.todayInUtcMilliseconds();

        // The end bound keeps later months out of view, and DateValidatorPointBackward.now() makes
        // future days unselectable.
        constraintsBuilder.setEnd(selection).setValidator(DateValidatorPointBackward.now());
        if (birthdayLong > 0) {
            // The stored local-midnight value goes through TimesUtils.toLocalDateTime and is read
            // as UTC, giving the UTC milliseconds the picker expects.
            selection = TimesUtils.toLocalDateTime(birthdayLong)
                    .atZone(ZoneId.ofOffset("UTC", ZoneOffset.UTC))
                    .toInstant()
                    .toEpochMilli();
        }

        // The Calendar round trip leaves the value as it is, so the opened month and the
        // preselected day both come from selection.
        calendar.setTimeInMillis(selection);
        constraintsBuilder.setOpenAt(selection);

        datePickerBuilder.setCalendarConstraints(constraintsBuilder.build());
        datePickerBuilder.setSelection(calendar.getTimeInMillis());

        MaterialDatePicker<Long> datePicker = datePickerBuilder.build();
        // Not cancelable, so it closes only through its buttons.
        datePicker.setCancelable(false);
        datePicker.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "DATE_PICKER");

        // selected is in UTC milliseconds and is turned into local midnight of the same day.
        // birthdayLong keeps it so reopening the picker starts on this day.
        datePicker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selected -> {
            long localSelected = toLocalMidnight(selected);
            String formatDate = TimesUtils.convertDateTime(localSelected, "yyyy MM dd");
            ((TextView) view).setText(formatDate);
            // Unlike the text watchers, this path checks the listener for null.
            if (profileChangedListener != null) {
                profileChangedListener.onBirthdayChanged(localSelected);
            }
            birthdayLong = localSelected;
        });
    }

    //setup
    public void setNickname(String nickname) {
        // Setting the text fires the nickname watcher, so the listener also hears loaded values.
        nicknameField.setText(nickname);
    }

    public void setHeight(String height) {
        // The height watcher parses this text, so it should be empty or a decimal int.
        heightField.setText(height);
    }

    public void setIntroductionField(String introduction) {
        introductionField.setText(introduction);
    }


    /**
     * Takes "yyyy-MM-dd" and shows it as "yyyy MM dd", e.g. "1990-05-17" becomes "1990 05 17". No
     * birthday (null) or a non-positive result clears the field. The listener is notified either
     * way and must be set beforehand.
     */
    public void setBirthday(String birthdate) {
        long localDate = birthdate == null ? 0 : TimesUtils.convertStringToTimeStamp(birthdate, "yyyy-MM-dd");
        // The date is parsed as UTC midnight and kept as local midnight of the same day, as the picker does.
        if (localDate > 0) localDate = toLocalMidnight(localDate);
        birthdayField.setText(localDate > 0 ? TimesUtils.convertDateTime(localDate, "yyyy MM dd") : null);
        birthdayLong = localDate;
        profileChangedListener.onBirthdayChanged(localDate);
    }

    /** UTC midnight of a day, as the picker and the parsed birthday give it, to local midnight of that day. */
    private static long toLocalMidnight(long utcMidnight) {
        // E.g. 1990-05-17T00:00Z gives the date 1990-05-17. In a UTC+8 default zone, its start is
        // 1990-05-16T16:00Z in epoch milliseconds; in a UTC zone the value is unchanged.
        return Instant.ofEpochMilli(utcMidnight).atZone(ZoneOffset.UTC).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public void setArea(String area) {
        areaField.setText(area);
    }

    public void setAreaVisibility(boolean isShowArea) {
        // Inverted because a checked box means hidden: isShowArea true unchecks it.
        checkBox.setChecked(!isShowArea);
    }

    public void setBirthdayVisibility(boolean isShowAge, boolean isShowStarSign) {
        // Within the RadioGroup, checking a button unchecks the one checked before it. With both
        // flags true, the star-sign option ends up checked.
        showAgeRg.setChecked(isShowAge);
        showStarSignRb.setChecked(isShowStarSign);
        birthdayRb.setChecked(!isShowAge && !isShowStarSign);
    }

    public TextView getLengthCounter() {
        return lengthCounterTv;
    }

    public TextInputEditText getIntroductionField() {
        return introductionField;
    }

    public void setNicknameAndHeightFieldsAppearance(Context context, boolean isEnabled) {
        // Disabled fields take the hint color, so they read as not editable.
        int color = isEnabled ? R.color.style_black_dark : R.color.style_hint;

        nicknameField.setEnabled(isEnabled);
        heightField.setEnabled(isEnabled);
        nicknameField.setTextColor(ResourcesCompat.getColor(context.getResources(), color, null));
        heightField.setTextColor(ResourcesCompat.getColor(context.getResources(), color, null));
    }

    /**
     * Enables or disables only the birthday text and keeps every option at the dark color. It also
     * checks the option that matches the flags, as setBirthdayVisibility does.
     */
    public void setBirthdayFieldsAppearance(Context context, boolean isEnabled, boolean showAge, boolean showStarSign) {
        int color = isEnabled ? R.color.black_dark : R.color.style_hint;

        birthdayField.setEnabled(isEnabled);
        birthdayField.setTextColor(ResourcesCompat.getColor(context.getResources(), color, null));

        // Children are indexed in the order init added them: 0 private, 1 age, 2 star sign.
        for (short i = 0; i < birthdayOptionsRg.getChildCount(); i++) {
            MaterialRadioButton radioButton = (MaterialRadioButton) birthdayOptionsRg.getChildAt(i);
            radioButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.style_black_dark, null));

            switch (i) {
                case 0:
                    // Private is checked only when neither age nor star sign is shown.
                    radioButton.setChecked(!showAge && !showStarSign);
                    break;
                case 1:
                    radioButton.setChecked(showAge);
                    break;
                case 2:
                    radioButton.setChecked(showStarSign);
                    break;
            }
        }
    }

    public void setAreaFieldsAppearance(Context context, boolean isEnabled) {
        String field = areaField.getText().toString();
        // The checkbox can be enabled only when an area is already set; empty text disables it
        // even when isEnabled is true.
        isEnabled = !TextUtils.isEmpty(field) && isEnabled;

        checkBox.setEnabled(isEnabled);
        // Both texts take the hint color whatever isEnabled is.
        checkBox.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.style_hint, null));
        areaField.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.style_hint, null));
    }
}
