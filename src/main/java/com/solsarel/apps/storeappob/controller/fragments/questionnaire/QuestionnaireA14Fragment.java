/*
 * Shows question A14 as three groups of five option images (low, mid and high rise) and keeps at
 * most one image selected per group. The answer is a JSON object with the keys LowRise, MidRise
 * and HighRise, each holding the chosen image's tag ("1" to "5") or JSON null. onViewCreated
 * builds and tags the images, loads the stored answer through the model and observes a LiveData.
 * onLoadQuAnswer seeds an all-null answer or restores the saved one into the views. Every click
 * posts the edited answer, and the observer then saves it through the model.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireA14Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {
  private final String _TAG = BasicUtils.getClassTag(QuestionnaireA14Fragment.class);
  private QuestionnaireA_Model model = null;

  /**
   * Image now selected in each group, or null; a click uses it to clear the previous choice.
   */
  private ImageView lastItemOfLow = null;
  private ImageView lastItemOfMid = null;
  private ImageView lastItemOfHigh = null;

  /**
   * Five images per group in option order, with index i tagged i+1; the later loops index all
   * three lists by lowRiseImages.size(), so the lists must stay equal in length.
   */
  private List<ImageView> lowRiseImages = null;
  private List<ImageView> midRiseImages = null;
  private List<ImageView> highRiseImages = null;

  /**
   * Shared answer, null until onLoadQuAnswer assigns it; the listeners edit it in place and
   * refreshViews reads it.
   */
  private JSONObject answers = null;
  /**
   * Field names of the saved JSON; as compile-time constants they double as case labels in
   * refreshViews, and keys sets the fields seeded into an empty answer.
   */
  private final String _lowRise = "LowRise";
  private final String _midRise = "MidRise";
  private final String _highRise = "HighRise";
  private final String[] keys = {_lowRise, _midRise, _highRise};
  private final MutableLiveData<JSONObject> observerOfAns = new MutableLiveData<>();

  public QuestionnaireA14Fragment() {}
  public static QuestionnaireA14Fragment newInstance() {
    return new QuestionnaireA14Fragment();
  }

  @SuppressLint("LongLogTag")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_questionnaire_a14, container, false);
  }
  @SuppressLint("LongLogTag")
  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are built before loading, so refreshViews finds the image lists filled.
    initViews(view);
    /* 需要回答 */
    QuestionnaireResult qu = (QuestionnaireResult) requireContext();
    // The cast above throws ClassCastException unless the hosting context implements
    // QuestionnaireResult.
    qu.requiredAnswer(true, false);
    // questionnaire A14 model, load answers from db
    model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A14, this);
    model.loadAnswer();
    // init observer
    observerOfAns.observe(getViewLifecycleOwner(), ans -> {
      // Bound to the view lifecycle, so saving stops with the view; LiveData hands over the latest
      // posted value when the observer becomes active, so an answer posted before observe ran is
      // saved too.
      if (ans != null) {
        /* 儲存作答的答案到資料庫 */
        model.saveAnswer(ans.toString());
        Log.v(_TAG, String.format(" \nfunc: onChanged " +
                "\nmsg: insert answer of A14 to db. " +
                "\njson object of answer: %s",
                new GsonBuilder().setPrettyPrinting().create().toJson(ans)));
      }
    }); // observer: observe for this fragment
  }
  @SuppressLint("LongLogTag")
  @Override
  public void onLoadQuAnswer(String ans) {
    // Null means there is no stored answer. Every key is seeded with JSONObject.NULL, which keeps
    // the key present where put with Java null would remove it, and the object is posted so that
    // it gets saved.
    if (ans == null) {
      Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
      // json obj
      answers = new JSONObject();
      // put the keys value of answer
      try {
        for (String k : keys) {
          answers.put(k, JSONObject.NULL);
        }
        // no answer in db yet, publish the empty one
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format("\nfunc: onLoadQuAnswer \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }
    } else {
      // convert ans string to json obj
      Log.d(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", ans));
      // The parsed answer is not posted, so loading writes nothing back; the repaint goes through
      // runOnUiThread and is skipped when the fragment has no activity.
      answers = model.convertStringToJObj(ans);
      FragmentActivity activity = getActivity();
      if (activity != null) activity.runOnUiThread(() -> {
        this.refreshViews();
      });
    }
  }
  /**
   * For each key, selects the image whose tag equals the stored value and records it as the
   * group's last item. Example: {"MidRise":"5"} selects the fifth mid-rise image and sets
   * lastItemOfMid to it. A missing key makes getString throw JSONException, which ends the loop
   * and is logged.
   */
  private void refreshViews() {
    try {
      for (String k : keys) {
        String itemName = answers.getString(k);
        if (itemName != JSONObject.NULL) {
          List<ImageView> l = null;
          switch (k) {
            case _lowRise:
              l = lowRiseImages; break;
            case _midRise:
              l = midRiseImages; break;
            case _highRise:
              l = highRiseImages; break;
          }
          // choice one of group
          for (ImageView iv : l) {
            // Tags are the strings "1" to "5" from initViews, so only such digit strings match.
            if (iv.getTag().equals(itemName)) {
              // set click state
              iv.setSelected(true);
              // record last item
              switch (k) {
                case _lowRise: lastItemOfLow = iv; break;
                case _midRise: lastItemOfMid = iv; break;
                case _highRise: lastItemOfHigh = iv; break;
              }
            }
          }
        }
      }
    } catch (JSONException e) {
      Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s", e.getLocalizedMessage()));
      e.printStackTrace();
    }
  } // function: refreshViews
  @SuppressLint({"LongLogTag", "DefaultLocale"})
  private void initViews(@NonNull View view) {
    /* 題目序號與題目文字初始化 */
    TextView questionNum = view.findViewById(R.id.questionnaire_a_sequence);
    TextView question = view.findViewById(R.id.questionnaire_a_questionnaire);
    questionNum.setText(getString(R.string.fragment_questionnaire_a14_question_number));
    question.setText(getString(R.string.fragment_questionnaire_a14_question));
    // img id prefix, the number is appended
    String mIdA14Pre = "a14_option_%sRise_";
    // init lists
    lowRiseImages = new ArrayList<>();
    midRiseImages = new ArrayList<>();
    highRiseImages = new ArrayList<>();
    // find view and add image to corresponding list
    for (int index = 0; index < 5; index++) {
      // Ids come from resource names: String.format(mIdA14Pre, "low") + 3 gives
      // "a14_option_lowRise_3", with the infixes "low", "mid" and "high" and the suffixes 1 to 5.
      int id = view.getResources().getIdentifier(String.format(mIdA14Pre,"low") + (index + 1), "id", view.getContext().getPackageName());
      ImageView img = view.findViewById(id);
      lowRiseImages.add(img);
      // mid rise
      id = view.getResources().getIdentifier(String.format(mIdA14Pre,"mid") + (index + 1), "id", view.getContext().getPackageName());
      img = view.findViewById(id);
      midRiseImages.add(img);
      // high rise
      id = view.getResources().getIdentifier(String.format(mIdA14Pre,"high") + (index + 1), "id", view.getContext().getPackageName());
      img = view.findViewById(id);
      highRiseImages.add(img);
    } // for: init images of lists
    for (int index = 0; index < lowRiseImages.size(); index++) {
      // number
      int num = index + 1;
      // The tag is both the value saved on selection and the value refreshViews compares against,
      // so it is kept as a String.
      lowRiseImages.get(index).setTag(String.valueOf(num));
      midRiseImages.get(index).setTag(String.valueOf(num));
      highRiseImages.get(index).setTag(String.valueOf(num));
    } // for: set numbering to images of lists
    // low rise listener
    @SuppressLint("LongLogTag") View.OnClickListener lowListener = v1 -> {
      // Toggles the clicked low-rise image and keeps one choice per group. With image 1 selected,
      // clicking image 3 stores "3", deselects image 1 and records image 3; clicking image 3 again
      // stores JSON null and clears the record. Each change is posted for saving.
      ImageView img = (ImageView) v1;
      img.setSelected(!img.isSelected());
      try {
        if (img.isSelected()) {
          answers.put(_lowRise, img.getTag().toString());
          // 上一個項目變更為未點選狀態
          if (lastItemOfLow != null) {
            lastItemOfLow.setSelected(false);
          }
          lastItemOfLow = img;
        } else {
          // has no selected one
          answers.put(_lowRise, JSONObject.NULL);
          lastItemOfLow = null;
        }
        // 回答有改變，告知LiveData
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format(" \nfunc: initViews \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }
    };
    // The same single-choice toggle for the mid-rise group, writing MidRise and lastItemOfMid.
    @SuppressLint("LongLogTag") View.OnClickListener midListener = v1 -> {
      ImageView img = (ImageView) v1;
      img.setSelected(!img.isSelected());
      try {
        if (img.isSelected()) {
          answers.put(_midRise, img.getTag().toString());
          // 上一個項目變更為未點選狀態
          if (lastItemOfMid != null) {
            lastItemOfMid.setSelected(false);
          }
          lastItemOfMid = img;
        } else {
          // has no selected one
          answers.put(_midRise, JSONObject.NULL);
          lastItemOfMid = null;
        }
        // 回答有改變，告知LiveData
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format(" \nfunc: initViews \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }
    };
    // The same toggle for the high-rise group, writing HighRise and lastItemOfHigh.
    @SuppressLint("LongLogTag") View.OnClickListener highListener = v1 -> {
      ImageView img = (ImageView) v1;
      img.setSelected(!img.isSelected());
      try {
        if (img.isSelected()) {
          answers.put(_highRise, img.getTag().toString());
          // 上一個項目變更為未點選狀態
          if (lastItemOfHigh != null) {
            lastItemOfHigh.setSelected(false);
          }
          lastItemOfHigh = img;
        } else {
          // has no selected one
          answers.put(_highRise, JSONObject.NULL);
          lastItemOfHigh = null;
        }
        // 回答有改變，告知LiveData
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format(" \nfunc: initViews \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }
    };
    // 為所有圖片設定答案作答按鈕監聽器
    for (int index = 0; index < lowRiseImages.size(); index++) {
      // Each group's five images share that group's listener.
      lowRiseImages.get(index).setOnClickListener(lowListener);
      midRiseImages.get(index).setOnClickListener(midListener);
      highRiseImages.get(index).setOnClickListener(highListener);
    } // for
  } // function: initViews
}
