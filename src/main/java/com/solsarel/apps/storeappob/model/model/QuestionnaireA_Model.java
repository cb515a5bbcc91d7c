/*
 * Keeps one step of questionnaire A in step with its database row, and sends every stored A answer
 * and the A21 photos to the server. An ANSWER_MODEL constant picks the step, and its sequence is
 * the key for the row. loadAnswer reads the row on the database executor and reports it through
 * AnswerCallBack; saveAnswer records new input and queues an update-or-insert on the same
 * executor. The questionnaireA entity and the answerSaved flag are shared between the caller and
 * executor tasks under the instance lock. Upload results go to the LiveData that getObserver last
 * created, so getObserver has to run before a response arrives.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.enumeration.QuestionnaireDataType;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.questionnaire.RequestSetQuestionnaire;
import com.solsarel.apps.storeappob.model.api.questionnaire.RequestUploadPictures;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.model.data.dao.QuestionnaireDAO;
import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireAEntity;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionnaireA_Model implements IQuestionnaireModel {
    private AnswerCallBack callback;
    private final String _TAG = BasicUtils.getClassTag(QuestionnaireA_Model.class);
    private final QuestionnaireDAO dao;

    /**
     * The step's entity. The full constructor creates it, loadAnswer may replace it with the
     * stored row, and queued writes and deletes read it when they run, not when they are queued.
     */
    private QuestionnaireAEntity questionnaireA;
    /**
     * Null after the context-only constructor; the upload, photo, index and conversion methods do
     * not read it.
     */
    private ANSWER_MODEL answerModel;
    /**
     * Set by saveAnswer so that a loadAnswer task running later keeps the newer in-memory answer.
     */
    private boolean answerSaved;

    /**
     * Class labels stored with each answer and sent as its class in the upload.
     */
    public final static String _STYLE = "Style";
    public final static String _BODY_SHAPE = "Body Shape";
    public final static String _PREFERENCE = "Preference";
    public final static String _HABIT = "Habit";
    public final static String _PERSONAL = "Personal";

    /**
     * Assigned only by getObserver; a successful questionnaire upload posts its response here.
     */
    private MutableLiveData<ResponseBaseHasResult> observer;

    public interface AnswerCallBack {
        void onLoadQuAnswer(String answer);
    }

    /**
     * Sequences 1 to 21, grouped as Style 1–4, Body Shape 5–10, Preference 11–16, Habit 17–18 and
     * Personal 19–21; the DAO looks rows up by this sequence.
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
        // The entity carries the step's sequence and class, so an insert made before any load
        // still has its keys.
        this.questionnaireA = new QuestionnaireAEntity(this.answerModel.getSequence(), this.answerModel.get_class());
        dao = OBDatabase.getInstance(context).getQuestionnaireDAO();
    }

    public QuestionnaireA_Model(Context context) {
        dao = OBDatabase.getInstance(context).getQuestionnaireDAO();
    }

    @Override
    public void saveCurrentQuIndex(Context context, int currentQuIndex) {
        // Removing the old value before committing leaves only the newest index under the key.
        if (PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_A_SEQ") != null) {
            PreferencesUtils.removeSharedPreferences(context, "QUESTIONNAIRE_A_SEQ");
        }
        PreferencesUtils.setSharedPreferencesByCommit(context, "QUESTIONNAIRE_A_SEQ", String.valueOf(currentQuIndex));
        Log.d(_TAG, String.format(" \n" + "saveCurrentQuIndex \n" + "index = %s", currentQuIndex));
    }

    @Override
    public int getCurrentQuIndex(Context context) {
        // Starts at step 1 when nothing was saved; otherwise parses the text saveCurrentQuIndex
        // wrote, e.g. "7" gives 7.
        return (PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_A_SEQ") == null) ? 1 :
                Integer.parseInt(PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_A_SEQ"));
    }

    @Override
    public void loadAnswer() {
        // The callback is invoked from inside the executor task. It gets the stored answer if a
        // row exists and no answer was saved meanwhile, otherwise the answer the entity holds.
        OBDatabase.databaseWriteExecutor.execute(() -> {
            if (dao.isQuAExists(answerModel.getSequence())) {
                QuestionnaireAEntity stored = dao.loadSingleQuABySeq(answerModel.getSequence());
                // This is the same monitor the synchronized saveAnswer holds, because a lambda's
                // this is the model instance.
                synchronized (this) {
                    if (answerSaved) {
                        // If saveAnswer ran first, its answer is copied onto the loaded row, so
                        // the database copy does not overwrite newer input.
                        stored.setAnswer(this.questionnaireA.getAnswer());
                    }
                    this.questionnaireA = stored;
                }
            }
            callback.onLoadQuAnswer(questionnaireA.getAnswer());
            Log.v(_TAG, String.format(" \n" + "func: loadAnswer \n" + "msg: get A%d from DB \n" + "answer: %s", answerModel.getSequence(), questionnaireA.getAnswer()));
        });
    }

    @Override
    public synchronized void saveAnswer(String answer) {
        if (this.questionnaireA == null) {
            this.questionnaireA = new QuestionnaireAEntity(answerModel.getSequence(), answerModel.get_class());
        }
        this.questionnaireA.setAnswer(answer);
        // Lets a loadAnswer task that is still pending know that it must keep this answer.
        answerSaved = true;
        // The write only runs later on the executor, after this method has returned.
        updateOrInsert();
    }

    @Override
    public void updateOrInsert() {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            // Each step keeps one row: an existing sequence is updated, otherwise the entity is
            // inserted.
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
            // Only the row goes; the entity and answerSaved stay, so a later saveAnswer inserts it
            // again.
            if (questionnaireA != null) {
                dao.deleteQuA(questionnaireA);
            }
        });
    }

    /**
     * Sends every stored A answer in one request, as B and C send theirs, under model 1. The rows
     * are read inside the executor task; with none, nothing is sent.
     */
    @Override
    public void uploadQuestionnaire(Context context) {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            List<QuestionnaireAEntity> listA = dao.loadMultipleQuAAnswer();
            List<RequestSetQuestionnaire.content> listContent = new ArrayList<>();
            // No rows means no request and no LiveData post.
            if (listA == null || listA.size() == 0) {
                return;
            }
            for (QuestionnaireAEntity dto : listA) {
                RequestSetQuestionnaire.content c = new RequestSetQuestionnaire.content();
                c.setSequence(dto.getSequence());
                c.set_class(dto.getQuestionnaireClass());
                // Most A steps store a list, a letter, a date or a map as plain text rather than a
                // JSON object; such text, like an empty answer, is sent as {"Answer": text}.
                try {
                    // An answer such as {"Bust":90} is sent unchanged, while [Casual, Sporty]
                    // fails to parse and goes out as {"Answer":"[Casual, Sporty]"}.
                    c.setAnswer(new JSONObject(dto.getAnswer()));
                } catch (Exception e) {
                    c.setAnswer(new JSONObject(Collections.singletonMap("Answer", dto.getAnswer())));
                }
                listContent.add(c);
            }
            // The count is the number of rows read, e.g. 21 when every step was answered.
            RequestSetQuestionnaire request = new RequestSetQuestionnaire(QuestionnaireDataType.A.getValue(), listA.size(), listContent);
            Log.d(_TAG, String.format(" \n" + "func: uploadQuestionnaire \n" + "request: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(request)));
            // enqueue returns at once; the executor task ends and the result comes later through
            // this callback.
            RetrofitManager.getInstance(context).getHttpService().setQuestionnaire(getHeaderOfApi(context), request).enqueue(new Callback<ResponseBaseHasResult>() {
                @Override
                public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                    // Only a body with the SUCCESS result code reaches the observer; the rest is
                    // logged.
                    if (response.isSuccessful() && response.body() != null && APIResultCode.SUCCESS.getValue() == response.body().getResultCode()) {
                        Log.v(_TAG, String.format(" \n" + "func: uploadQuestionnaire \n" + "%s \n" + "msg: get the response successfully!", "/api/api/Questionnaires/SetQuestionnaire"));
                        // postValue accepts the body from whatever thread runs this callback.
                        observer.postValue(response.body());
                    } else {
                        Log.e(_TAG, String.format(" \n" + "func: uploadQuestionnaire \n" + "%s -> onResponse \n" + "msg: getting the response failed. \n" + "network status = %d", "/api/api/Questionnaires/SetQuestionnaire", response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBaseHasResult> call, Throwable throwable) {
                    Log.e(_TAG, String.format(" \n" + "func: uploadQuestionnaire \n" + "%s \n" + "msg: onFailure \n" + "error: %s", "/api/api/Questionnaires/SetQuestionnaire", throwable.getLocalizedMessage()));
                }
            });
        });
    }

    /**
     * Sends the A21 photos, each a Base64 JPEG string, with the header the answers go with. With
     * none, nothing is sent.
     */
    public void uploadPictures(Context context, String[] pictures) {
        // An empty array sends no request.
        if (pictures.length == 0) {
            return;
        }
        Log.d(_TAG, String.format(" \n" + "func: uploadPictures \n" + "pictures: %d", pictures.length));
        // The outcome is only logged; no LiveData is posted for photos.
        RetrofitManager.getInstance(context).getHttpService().uploadPictures(getHeaderOfApi(context), new RequestUploadPictures(pictures)).enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                if (response.isSuccessful() && response.body() != null && APIResultCode.SUCCESS.getValue() == response.body().getResultCode()) {
                    Log.v(_TAG, String.format(" \n" + "func: uploadPictures \n" + "%s \n" + "msg: get the response successfully!", "/api/api/Questionnaires/UploadPictures"));
                } else {
                    Log.e(_TAG, String.format(" \n" + "func: uploadPictures \n" + "%s -> onResponse \n" + "msg: getting the response failed. \n" + "network status = %d", "/api/api/Questionnaires/UploadPictures", response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable throwable) {
                Log.e(_TAG, String.format(" \n" + "func: uploadPictures \n" + "%s \n" + "msg: onFailure \n" + "error: %s", "/api/api/Questionnaires/UploadPictures", throwable.getLocalizedMessage()));
            }
        });
    }

    @Override
    public String getHeaderOfApi(Context context) {
        // The token is fetched on each call, so every request uses whatever token AccountUtils
        // holds at that moment.
        return "Bearer " + AccountUtils.getAccessToken(context);
    }

    public MutableLiveData<ResponseBaseHasResult> getObserver() {
        // Each call replaces the LiveData, so only the last returned instance receives later
        // results.
        observer = new MutableLiveData<>();
        return observer;
    }

    @Override
    public JSONObject convertStringToJObj(String answer) {
        try {
            // Returns null, after logging, when the text is not a JSON object.
            return new JSONObject(answer);
        } catch (Exception e) {
            Log.e(_TAG, String.format(" \n" + "func: convertStringToObj \n" + "JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
        return null;
    }

    public List<String> convertAnsToStringList(String answer) {
        // Undoes the List.toString format: "[Casual, Sporty]" gives ["Casual", "Sporty"]. Every
        // bracket is stripped, and "[]" yields a list holding one empty string.
        answer = answer.replace("[", "");
        answer = answer.replace("]", "");
        List<String> stringList = new ArrayList<>(Arrays.asList(answer.split(", ")));
        return stringList;
    }

    /**
     * "[1, 3, 5]" gives [1, 3, 5]; splitting on a bare comma and then trimming also accepts
     * "[1,3,5]". For "[]" the empty piece makes parseInt throw NumberFormatException.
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
