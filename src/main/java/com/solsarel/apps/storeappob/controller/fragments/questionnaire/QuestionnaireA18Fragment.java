/*
 * Shows questionnaire item A18, a birth date chosen with a Material date picker, and stores it
 * through QuestionnaireA_Model. When the view is created, the fragment asks the model to load any
 * stored answer, and the model replies through onLoadQuAnswer. Each value the LiveData observer
 * receives, whether loaded or picked, is saved back through the model and reported to the hosting
 * activity as answered or not. init must run before loadAnswer, because init creates the LiveData
 * that the load callback posts to.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.TimesUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.TimeZone;

public class QuestionnaireA18Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA18Fragment.class);
    private QuestionnaireResult questionnaireCallback = null;
    private TextInputEditText birthday = null;
    private String answer = null;

    //Date Picker
    private MaterialDatePicker.Builder<Long> builder = null;
    private MaterialDatePicker<Long> datePicker = null;
    /**
     * UTC-midnight milliseconds of the shown date. Once an answer exists, it is used as both the
     * picker's selection and the month the picker opens at.
     */
    private long currentValue = 0;

    //For Model and Observer
    private QuestionnaireA_Model model = null;
    private MutableLiveData<String> observer = null;

    public QuestionnaireA18Fragment() {
    }

    public static QuestionnaireA18Fragment newInstance() {
        return new QuestionnaireA18Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a18, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // The view's context is cast directly, so it must implement QuestionnaireResult or a
        // ClassCastException is thrown here.
        questionnaireCallback = (QuestionnaireResult) view.getContext();

        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A18, this);
        model.loadAnswer();
        // A loaded answer reaches this observer too, so it is written back unchanged. A null from
        // an empty load is saved as well.
        observer.observe(getViewLifecycleOwner(), s -> {
            Log.v(_TAG, String.format(" \nonChanged \nmsg: save A18 answer into the database! \nanswer = %s", s));
            model.saveAnswer(s);
            // Tests the field rather than s. Both paths set answer before posting, so the two
            // agree when the value arrives.
            if (TextUtils.isEmpty(answer)) {
                requireActivity().runOnUiThread(() -> questionnaireCallback.requiredAnswer(false, true));
            } else {
                requireActivity().runOnUiThread(() -> questionnaireCallback.requiredAnswer(true, true));
            }
        });
    }

    @Override
    public void onLoadQuAnswer(String answer) {
        if (answer == null) {
            Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            // Posting null still fires the observer, so the activity is told the question is
            // unanswered.
            observer.postValue(null);
        } else {
            Log.d(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answer));
            this.answer = answer;
            observer.postValue(answer);
            FragmentActivity activity = getActivity();
            // getActivity is checked because the load callback may arrive after the fragment has
            // been detached.
            if (activity != null) activity.runOnUiThread(() -> refreshViews());
        }
    }

    //Refresh Questions
    private void refreshViews() {
        // answer is stored as yyyy-MM-dd and turned back into a timestamp. Dividing by 1000 gives
        // the seconds the formatter takes, and UTC keeps the day from shifting. For example,
        // "1990-05-17" is displayed as "1990/05/17".
        currentValue = TimesUtils.convertStringToTimeStamp(answer, "yyyy-MM-dd");
        birthday.setText(TimesUtils.convertDateTimeWithGMT(currentValue / 1000, "yyyy/MM/dd", TimeZone.getTimeZone("UTC")));
    }

    private void init(View view) {
        observer = new MutableLiveData<>();
        TextView _seq = view.findViewById(R.id.questionnaire_a_sequence);
        TextView _qu = view.findViewById(R.id.questionnaire_a_questionnaire);
        _seq.setText(getString(R.string.fragment_questionnaire_a18_question_number));
        _qu.setText(getString(R.string.fragment_questionnaire_a18_question));

        birthday = view.findViewById(R.id.a18_birthday);

        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing the calendar and then moving today's UTC time to year 1950 makes the earliest
        // selectable day the same month and day, 1950.
        calendar.clear();
        //Today
        final long today = MaterialDatePicker.todayInUtcMilliseconds();
        calendar.setTimeInMillis(today);
        //Set start Date
        calendar.set(Calendar.YEAR, 1950);
        final long offset = calendar.getTimeInMillis();

        final CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();

        birthday.setOnClickListener(v -> {

            // The constraints builder is shared by every click, so start, end, validator and open
            // month are all set again each time. The validator rejects future days.
            constraintsBuilder.setStart(offset).setEnd(today).setValidator(DateValidatorPointBackward.now());
            if (answer == null) {
                constraintsBuilder.setOpenAt(today);
            } else {
                constraintsBuilder.setOpenAt(currentValue);
            }
            // A new builder is made on each click so its selection reflects the latest
            // currentValue.
            builder = MaterialDatePicker.Builder.datePicker();
            if (answer == null) {
                builder.setSelection(today);
            } else {
                builder.setSelection(currentValue);
            }
            builder.setCalendarConstraints(constraintsBuilder.build());

            datePicker = builder.build();
            // Not cancelable, so the dialog closes only through its buttons.
            datePicker.setCancelable(false);
            datePicker.show(requireActivity().getSupportFragmentManager(), "DATE_PICKER");
            datePicker.addOnPositiveButtonClickListener(selection -> {

                // selection is UTC midnight of the picked day, so it is shown and stored in UTC.
                birthday.setText(TimesUtils.convertDateTimeWithGMT(selection / 1000, "yyyy/MM/dd", TimeZone.getTimeZone("UTC")));
                currentValue = selection;
                // Stored as yyyy-MM-dd in UTC, the same format refreshViews parses.
                answer = TimesUtils.convertDateTimeWithGMT(selection / 1000, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));

                // Posting hands the new answer to the observer, which saves it and marks the
                // question answered.
                observer.postValue(answer);
            });
        });
    }
}
