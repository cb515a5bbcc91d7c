/*
 * Shows question A13 as five groups of five option images, one group per trouser length, and keeps
 * at most one image selected in each group. The answer is a JSON object with one key per group,
 * and each key holds the chosen image's tag ("1" to "5") or JSON null. onViewCreated builds and
 * tags the images first, then asks the model to load the stored answer. onLoadQuAnswer either
 * seeds an all-null answer or restores the saved one into the views. Each click edits the shared
 * answer object and posts it to a LiveData, whose observer writes it back through the model.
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

public class QuestionnaireA13Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {
  private final String _TAG = BasicUtils.getClassTag(QuestionnaireA13Fragment.class);
  /**
   * Shared answer object, null until onLoadQuAnswer assigns it; the click listeners edit it in
   * place and refreshViews reads it, so its keys must stay the ones in keys.
   */
  private // answer json object
  JSONObject answers = null;

  private // questionnaire model
  QuestionnaireA_Model model = null;

  /**
   * Each lastItemOf field holds the image now selected in its group, or null; a listener uses it
   * to clear the previous choice so that a group never shows two selected images.
   */
  private // 紀錄使用者做的最後的答案點選
  ImageView lastItemOfShortPants = null;
  private ImageView lastItemOfShorts = null;
  private ImageView lastItemOfCal = null;
  private ImageView lastItemOfAnkle = null;
  private ImageView lastItemOfFloor = null;

  /**
   * Each list holds one group's five images in option order, so index i carries tag i+1; the
   * tagging and listener loops index all five lists by shortPantsImages.size(), so the lists must
   * stay the same length.
   */
  private // 題目選項圖片
  List<ImageView> shortPantsImages = null;
  private List<ImageView> shortsImages = null;
  private List<ImageView> calfLengthPantsImages = null;
  private List<ImageView> ankleLengthPantsImages = null;
  private List<ImageView> floorPantsImages = null;

  /**
   * These strings are the field names of the saved JSON, so renaming one changes the stored
   * format; because they are compile-time constants, they can serve as the case labels in
   * refreshViews.
   */
  private final String _shortPants = "ShortPants";
  private final String _shorts = "Shorts";
  private final String _calfLengthPants = "CalfLengthPants";
  private final String _ankleLengthPants = "AnkleLengthPants";
  private final String _floorPants = "FloorPants";
  private final String[] keys = {_shortPants, _shorts, _calfLengthPants, _ankleLengthPants, _floorPants};

  /**
   * Every answer change is posted here; postValue may be called from any thread, and the observer
   * set in onViewCreated receives the value on the main thread.
   */
  private final MutableLiveData<JSONObject> observerOfAns = new MutableLiveData<>();

  public QuestionnaireA13Fragment() {}
  public static QuestionnaireA13Fragment newInstance() {
    return new QuestionnaireA13Fragment();
  }

  @SuppressLint("LongLogTag")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_questionnaire_a13, container, false);
  }
  @SuppressLint("LongLogTag")
  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initViews runs before the model is created, so the image lists already exist when
    // onLoadQuAnswer reaches refreshViews.
    initViews(view);
    /* 需要回答 */
    QuestionnaireResult qu = (QuestionnaireResult) requireContext();
    // The cast above throws ClassCastException unless the hosting context implements
    // QuestionnaireResult.
    qu.requiredAnswer(true, false);
    // questionnaire A13 model, load answers from db
    this.model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A13, this);
    // The fragment passes itself as the model's AnswerCallBack, and onLoadQuAnswer below handles
    // the loaded answer string.
    this.model.loadAnswer();
    // init observer
    this.observerOfAns.observe(getViewLifecycleOwner(), ans -> {
      // The observer is bound to the view lifecycle, so saving stops once the view is destroyed;
      // LiveData keeps the latest posted value and delivers it when an observer becomes active, so
      // an answer posted before observe ran is still saved.
      if (ans != null) {
        /* 儲存作答的答案到資料庫 */
        this.model.saveAnswer(ans.toString());
        Log.v(_TAG, String.format(" \nfunc: onChanged " +
                "\nmsg: insert answer of A13 to db. " +
                "\njson object of answer: %s",
                new GsonBuilder().setPrettyPrinting().create().toJson(ans)));
      }
    });
  }
  /**
   * Receives the stored answer, or null when none exists. For null it seeds every key with JSON
   * null and posts that object, so the observer saves it. Otherwise it parses the string and
   * repaints the selection, switching to the UI thread because views may only be touched there.
   */
  @SuppressLint("LongLogTag")
  @Override
  public void onLoadQuAnswer(String ans) {
    if (ans == null) {
      Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
      // json obj
      answers = new JSONObject();
      // put the keys value of answer
      try {
        for (String k : keys) {
          // JSONObject.NULL is stored rather than Java null because put with a null value removes
          // the key, and the seeded answer must list every key.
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
      // The restored answer is not posted, so loading alone writes nothing back; the next click
      // posts it together with its edit.
      answers = model.convertStringToJObj(ans);
      // refresh click state of items in view
      FragmentActivity activity = getActivity();
      // getActivity returns null once the fragment is detached, and in that case the views are
      // left as they are.
      if (activity != null) activity.runOnUiThread( () -> {
        this.refreshViews();
      });
    }
  }
  /* 根據Answers更新view上的點選狀況 */
  @SuppressLint("LongLogTag")
  private void refreshViews() {
    // For each key, this selects the image whose tag equals the stored value and records it as
    // that group's last item, so the next click in the group can clear it. Example: {"Shorts":"3"}
    // selects the third image of shortsImages and points lastItemOfShorts at it. A key absent from
    // the object makes getString throw JSONException, which ends the loop and is logged.
    try {
      // parsing answers json object and do change
      for (String k : keys) {
        String itemName = answers.getString(k);
        if (itemName != JSONObject.NULL) {
          // group selection
          List<ImageView> l = null;
          // Maps the key to its image list; each case label must equal one entry of keys.
          switch (k) {
            case _shortPants:
              l = shortPantsImages; break;
            case _shorts:
              l = shortsImages; break;
            case _ankleLengthPants:
              l = ankleLengthPantsImages; break;
            case _calfLengthPants:
              l = calfLengthPantsImages; break;
            case _floorPants:
              l = floorPantsImages; break;
          }
          // choice one of group
          for (ImageView iv : l) {
            // Tags are the strings "1" to "5" set in initViews, so a stored value matches only if
            // it is one of those digit strings.
            if (iv.getTag().equals(itemName)) {
              // set click state
              iv.setSelected(true);
              // record the last item of problem
              switch (k) {
                case _shortPants:
                  lastItemOfShortPants = iv; break;
                case _shorts:
                  lastItemOfShorts = iv; break;
                case _ankleLengthPants:
                  lastItemOfAnkle = iv; break;
                case _calfLengthPants:
                  lastItemOfCal = iv; break;
                case _floorPants:
                  lastItemOfFloor = iv; break;
              }
            }
          }
        }
      }
    } catch (JSONException e) {
      Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s", e.getLocalizedMessage()));
      e.printStackTrace();
    }
  }
  /* 初始化view */
  @SuppressLint({"LongLogTag", "DefaultLocale"})
  private void initViews(@NonNull View view) {
    /* 題目序號與題目文字初始化 */
    TextView questionNum = view.findViewById(R.id.questionnaire_a_sequence);
    TextView question = view.findViewById(R.id.questionnaire_a_questionnaire);
    questionNum.setText(getString(R.string.fragment_questionnaire_a13_question_number));
    question.setText(getString(R.string.fragment_questionnaire_a13_question));
    // img id prefix, the number is appended
    String mIdA13Pre = "a13_option_%s_";
    // init lists
    shortPantsImages = new ArrayList<>();
    shortsImages = new ArrayList<>();
    calfLengthPantsImages = new ArrayList<>();
    ankleLengthPantsImages = new ArrayList<>();
    floorPantsImages = new ArrayList<>();
    // find view and add image to corresponding list
    for (int index = 0; index < 5; index++) {
      // Ids are resolved by resource name at run time: String.format(mIdA13Pre, "shortPants") + 1
      // gives "a13_option_shortPants_1", and the loop walks suffixes 1 to 5. The other groups use
      // the infixes "shorts", "calfLength", "ankleLength" and "floorPants", which differ from the
      // JSON keys, so layout ids must follow these strings rather than the keys.
      int id = view.getResources().getIdentifier(String.format(mIdA13Pre,"shortPants") + (index + 1), "id", view.getContext().getPackageName());
      ImageView img = view.findViewById(id);
      shortPantsImages.add(img);
      // shorts
      id = view.getResources().getIdentifier(String.format(mIdA13Pre,"shorts") + (index + 1), "id", view.getContext().getPackageName());
      img = view.findViewById(id);
      shortsImages.add(img);
      // calf length
      id = view.getResources().getIdentifier(String.format(mIdA13Pre,"calfLength") + (index + 1), "id", view.getContext().getPackageName());
      img = view.findViewById(id);
      calfLengthPantsImages.add(img);
      // ankle length
      id = view.getResources().getIdentifier(String.format(mIdA13Pre,"ankleLength") + (index + 1), "id", view.getContext().getPackageName());
      img = view.findViewById(id);
      ankleLengthPantsImages.add(img);
      // floor length
      id = view.getResources().getIdentifier(String.format(mIdA13Pre,"floorPants") + (index + 1), "id", view.getContext().getPackageName());
      img = view.findViewById(id);
      floorPantsImages.add(img);
    } // for: init images of lists
    for (int index = 0; index < shortPantsImages.size(); index++) {
      // number
      int num = index + 1;
      // The tag is both the value written into the answer when the image is picked and the value
      // refreshViews compares against, which is why it is kept as a String.
      shortPantsImages.get(index).setTag(String.valueOf(num));
      shortsImages.get(index).setTag(String.valueOf(num));
      calfLengthPantsImages.get(index).setTag(String.valueOf(num));
      ankleLengthPantsImages.get(index).setTag(String.valueOf(num));
      floorPantsImages.get(index).setTag(String.valueOf(num));
    } // for: set numbering to images of lists
    // short trousers listener
    @SuppressLint("LongLogTag") View.OnClickListener shortPantsListener = (View v1) -> {
      // All five short-pants images share this listener, which toggles the clicked image, keeps
      // one choice per group and then posts the changed answer. Example: with image 2 selected,
      // clicking image 4 selects it, stores "4", deselects image 2 and records image 4. Clicking
      // image 4 again deselects it, stores JSON null and clears the record.
      ImageView img = (ImageView) v1;
      img.setSelected(!img.isSelected());
      try {
        if (img.isSelected()) {
          answers.put(_shortPants, img.getTag().toString());
          // 上一個項目變更為未點選狀態
          if (lastItemOfShortPants != null) {
            lastItemOfShortPants.setSelected(false);
          }
          lastItemOfShortPants = img;
        } else {
          // has no selected one
          answers.put(_shortPants, JSONObject.NULL);
          lastItemOfShortPants = null;
        }
        // 回答有改變，告知LiveData
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format(" \nfunc: initViews \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }
    }; // shortPantsListener
    // short pants listener
    @SuppressLint("LongLogTag") View.OnClickListener shortsListener = (View v1) -> {
      // This is the same single-choice toggle as the short-pants listener, applied to the Shorts
      // key and lastItemOfShorts.
      ImageView img = (ImageView) v1;
      img.setSelected(!img.isSelected());
      try {
        if (img.isSelected()) {
          answers.put(_shorts, img.getTag().toString());
          // 上一個項目變更為未點選狀態
          if (lastItemOfShorts != null) {
            lastItemOfShorts.setSelected(false);
          }
          lastItemOfShorts = img;
        } else {
          // no selected one
          answers.put(_shorts, JSONObject.NULL);
          lastItemOfShorts = null;
        }
        // 回答有改變，告知LiveData
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format(" \nfunc: initViews \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }
    }; // shortsListener
    // calf listener
    @SuppressLint("LongLogTag") View.OnClickListener calfListener = (View v1) -> {
      // The same toggle for the calf-length group, writing CalfLengthPants and lastItemOfCal.
      ImageView img = (ImageView) v1;
      img.setSelected(!img.isSelected());
      try {
        if (img.isSelected()) {
          answers.put(_calfLengthPants, img.getTag().toString());
          // 上一個項目變更為未點選狀態
          if (lastItemOfCal != null) {
            lastItemOfCal.setSelected(false);
          }
          lastItemOfCal = img;
        } else {
          // no selected one
          answers.put(_calfLengthPants, JSONObject.NULL);
          lastItemOfCal = null;
        }
        // 回答有改變，告知LiveData
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format(" \nfunc: initViews \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }

    }; // calfListener
    // ankle listener
    @SuppressLint("LongLogTag") View.OnClickListener ankleListener = (View v1) -> {
      // The same toggle for the ankle-length group, writing AnkleLengthPants and lastItemOfAnkle.
      ImageView img = (ImageView) v1;
      img.setSelected(!img.isSelected());
      try {
        if (img.isSelected()) {
          answers.put(_ankleLengthPants, img.getTag().toString());
          // 上一個項目變更為未點選狀態
          if (lastItemOfAnkle != null) {
            lastItemOfAnkle.setSelected(false);
          }
          lastItemOfAnkle = img;
        } else {
          // no selected one
          answers.put(_ankleLengthPants, JSONObject.NULL);
          lastItemOfAnkle = null;
        }
        // 回答有改變，告知LiveData
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format(" \nfunc: initViews \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }
    }; // ankleListener
    // floor listener
    @SuppressLint("LongLogTag") View.OnClickListener floorListener = (View v1) -> {
      // The same toggle for the floor-length group, writing FloorPants and lastItemOfFloor.
      ImageView img = (ImageView) v1;
      img.setSelected(!img.isSelected());
      try {
        if (img.isSelected()) {
          answers.put(_floorPants, img.getTag().toString());
          // 上一個項目變更為未點選狀態
          if (lastItemOfFloor != null) {
            lastItemOfFloor.setSelected(false);
          }
          lastItemOfFloor = img;
        } else {
          // no selected one
          answers.put(_floorPants, JSONObject.NULL);
          lastItemOfFloor = null;
        }
        // 回答有改變，告知LiveData
        observerOfAns.postValue(answers);
      } catch (JSONException e) {
        Log.e(_TAG, String.format(" \nfunc: initViews \nJSONException: %s", e.getLocalizedMessage()));
        e.printStackTrace();
      }
    }; // floorListener
    // 為所有圖片設定答案作答按鈕監聽器
    for (int index = 0; index < shortPantsImages.size(); index++) {
      // Each group's five images share one listener object, and the listeners differ only in which
      // key and last-item field they write.
      shortPantsImages.get(index).setOnClickListener(shortPantsListener);
      shortsImages.get(index).setOnClickListener(shortsListener);
      calfLengthPantsImages.get(index).setOnClickListener(calfListener);
      ankleLengthPantsImages.get(index).setOnClickListener(ankleListener);
      floorPantsImages.get(index).setOnClickListener(floorListener);
    }
  }
}
