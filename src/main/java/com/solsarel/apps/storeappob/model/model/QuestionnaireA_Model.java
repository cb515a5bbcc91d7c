package com.solsarel.apps.storeappob.model.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.model.data.dao.QuestionnaireDAO;
import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireAEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds one answer of questionnaire A, keyed by the sequence of its ANSWER_MODEL. All DAO work is
 * submitted to OBDatabase.databaseWriteExecutor.
 */
public class QuestionnaireA_Model implements IQuestionnaireModel {
    private AnswerCallBack callback;
    private final String _TAG = BasicUtils.getClassTag(QuestionnaireA_Model.class);
    private final QuestionnaireDAO dao;

    private QuestionnaireAEntity questionnaireA;
    private ANSWER_MODEL answerModel;

    public final static String _STYLE = "Style";
    public final static String _BODY_SHAPE = "Body Shape";
    public final static String _PREFERENCE = "Preference";
    public final static String _HABIT = "Habit";
    public final static String _PERSONAL = "Personal";

    private MutableLiveData<ResponseBaseHasResult> observer;

    public interface AnswerCallBack {
        void onLoadQuAnswer(String answer);
    }

    /**
     * Sequences run from 1 to 21, and each is tied to the section label stored with its answer.
     * For example, A7 is sequence 7 in "Body Shape".
     */
    public enum ANSWER_MODEL {
        A1(1, _STYLE),
        A2(2, _STYLE),
        A3(3, _STYLE),
        A4(4, _STYLE),
        A5(5, _BODY_SHAPE),
        A6(6, _BODY_SHAPE),
        A7(7, _BODY_SHAPE),
        A8(8, _BODY_SHAPE),
        A9(9, _BODY_SHAPE),
        A10(10, _BODY_SHAPE),
        A11(11, _PREFERENCE),
        A12(12, _PREFERENCE),
        A13(13, _PREFERENCE),
        A14(14, _PREFERENCE),
        A15(15, _PREFERENCE),
        A16(16, _PREFERENCE),
        A17(17, _HABIT),
        A18(18, _HABIT),
        A19(19, _PERSONAL),
        A20(20, _PERSONAL),
        A21(21, _PERSONAL);

        private final int value;
        private final String _class;

        ANSWER_MODEL(int value, String _class) {
            this.value = value;
            this._class = _class;
        }

        public int getSequence() {
            return value;
        }

        public String get_class() {
            return _class;
        }
    }

    public QuestionnaireA_Model(Context context, ANSWER_MODEL answerModel, AnswerCallBack callback) {
        this.callback = callback;
        this.answerModel = answerModel;
        // Starts with a fresh entity so loadAnswer has an answer to report when no row exists yet.
        this.questionnaireA = new QuestionnaireAEntity(this.answerModel.getSequence(), this.answerModel.get_class());
        dao = OBDatabase.getInstance(context).getQuestionnaireDAO();
    }

    public QuestionnaireA_Model(Context context) {
        dao = OBDatabase.getInstance(context).getQuestionnaireDAO();
    }

    @Override
    public void saveCurrentQuIndex(Context context, int currentQuIndex) {
        // Any earlier index is removed before the new one is committed.
        if (PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_A_SEQ") != null) {
            PreferencesUtils.removeSharedPreferences(context, "QUESTIONNAIRE_A_SEQ");
        }
        PreferencesUtils.setSharedPreferencesByCommit(context, "QUESTIONNAIRE_A_SEQ", String.valueOf(currentQuIndex));
        Log.d(_TAG, String.format(" \n" + "saveCurrentQuIndex \n" + "index = %s", currentQuIndex));
    }

    @Override
    public int getCurrentQuIndex(Context context) {
        // Returns 1 when nothing is saved. The stored text comes from String.valueOf, so it parses
        // back to the same int.
        return (PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_A_SEQ") == null) ? 1 :
                Integer.parseInt(PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_A_SEQ"));
    }

    @Override
    public void loadAnswer() {
        // The callback is invoked from inside the executor task. It gets the stored answer if a
        // row exists, otherwise the answer of the entity built in the constructor.
        OBDatabase.databaseWriteExecutor.execute(() -> {
            if (dao.isQuAExists(answerModel.getSequence())) {
                this.questionnaireA = dao.loadSingleQuABySeq(answerModel.getSequence());
            }
            callback.onLoadQuAnswer(questionnaireA.getAnswer());
            Log.v(_TAG, String.format(" \n" + "func: loadAnswer \n" + "msg: get A%d from DB \n" + "answer: %s", answerModel.getSequence(), questionnaireA.getAnswer()));
        });
    }

    @Override
    public void saveAnswer(String answer) {
        if (this.questionnaireA == null) {
            this.questionnaireA = new QuestionnaireAEntity(answerModel.getSequence(), answerModel.get_class());
        }
        this.questionnaireA.setAnswer(answer);
        updateOrInsert();
    }

    @Override
    public void updateOrInsert() {
        // The existence check and the write share one task. The entity is read when the task runs,
        // so the answer current at that moment is what gets stored.
        OBDatabase.databaseWriteExecutor.execute(() -> {
            if (dao.isQuAExists(answerModel.getSequence())) {
                dao.updateQuA(questionnaireA);
                Log.v(_TAG, String.format(" \n" + "func: updateOrInsert \n" + "msg: update A%d answer to db", answerModel.getSequence()));
            } else {
                dao.insertQuA(questionnaireA);
                Log.v(_TAG, String.format(" \n" + "func: updateOrInsert \n" + "msg: insert A%d answer to db", answerModel.getSequence()));
            }
        });
    }

    @Override
    public void deleteAnswer() {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            if (questionnaireA != null) {
                dao.deleteQuA(questionnaireA);
            }
        });
    }

    @Override
    public void uploadQuestionnaire(Context context) {

    }

    @Override
    public String getHeaderOfApi(Context context) {
        return "Bearer " + AccountUtils.getAccessToken(context);
    }

    /**
     * Each call replaces the stored LiveData, so only the most recently returned instance is the
     * one this model holds.
     */
    public MutableLiveData<ResponseBaseHasResult> getObserver() {
        observer = new MutableLiveData<>();
        return observer;
    }

    @Override
    public JSONObject convertStringToJObj(String answer) {
        // Any exception, a null answer included, is logged and yields null.
        try {
            return new JSONObject(answer);
        } catch (Exception e) {
            Log.e(_TAG, String.format(" \n" + "func: convertStringToObj \n" + "JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every bracket, then splits on ", " exactly. "[Casual, Sporty]" gives [Casual,
     * Sporty], while "[]" gives a list holding one empty string.
     */
    public List<String> convertAnsToStringList(String answer) {
        answer = answer.replace("[", "");
        answer = answer.replace("]", "");
        List<String> stringList = new ArrayList<>(Arrays.asList(answer.split(", ")));
        return stringList;
    }

    /**
     * Splits on "," and trims each part, so "[1, 3,5]" gives [1, 3, 5]. "[]" leaves "", which
     * Integer.parseInt rejects with NumberFormatException.
     */
    public List<Integer> convertAnsToIntegerList(String answer) {
        answer = answer.replace("[", "");
        answer = answer.replace("]", "");
        List<String> stringList = new ArrayList<>(Arrays.asList(answer.split(",")));
        List<Integer> integerList = new ArrayList<>();
        for (String i : stringList) {
            integerList.add(Integer.parseInt(i.trim()));
        }
        return integerList;
    }

}
