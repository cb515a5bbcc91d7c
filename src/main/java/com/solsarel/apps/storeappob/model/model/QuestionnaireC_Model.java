/*
 * Keeps one questionnaire-C answer in memory for a chosen sequence (C1 to C4), mirrors it into a
 * local database table through the DAO on the shared database write executor, and uploads every
 * stored C answer to the server. The three-argument constructor seeds an entity for that sequence.
 * loadAnswer may swap in the stored row and reports the answer through AnswerCallBack, while
 * saveAnswer changes the answer and schedules updateOrInsert. The current question index lives in
 * shared preferences, not in the object. uploadQuestionnaire posts to the LiveData made by
 * getObserver, so getObserver must be called before it.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.enumeration.QuestionnaireDataType;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.questionnaire.RequestSetQuestionnaire;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.model.data.dao.QuestionnaireDAO;
import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireCEntity;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionnaireC_Model implements IQuestionnaireModel {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireC_Model.class);

    /**
     * Shared between the caller's thread and executor tasks; set by the three-argument
     * constructor, replaced by loadAnswer, or created by saveAnswer when still null.
     */
    private volatile QuestionnaireCEntity questionnaireC;
    /**
     * Set by saveAnswer and read by a pending loadAnswer task, both inside the monitor of this, so
     * that a stored row never overwrites a newer in-memory answer.
     */
    private boolean answerSaved;
    private final QuestionnaireDAO dao;
    private AnswerCallBack callback;

    private ANSWER_MODEL answerModel;

    /**
     * Each constant passes its number to the constructor and also overrides getSequence to return
     * that same number, so both always agree. The sequence keys the entity and is also given in
     * string form, e.g. C3 yields 3 and "3".
     */
    public enum ANSWER_MODEL {
        C1(1) {
            @Override
            public int getSequence() {
                return 1;
            }
        },

        C2(2) {
            @Override
            public int getSequence() {
                return 2;
            }
        },

        C3(3) {
            @Override
            public int getSequence() {
                return 3;
            }
        },

        C4(4) {
            @Override
            public int getSequence() {
                return 4;
            }
        };

        private final int value;

        ANSWER_MODEL(int value) {
            this.value = value;
        }

        public int getSequence() {
            return value;
        }
    }

    /**
     * Sets only the DAO, leaving answerModel, callback and questionnaireC null. This form suits
     * the preference index methods, getHeaderOfApi and uploadQuestionnaire, which never touch
     * those fields.
     */
    public QuestionnaireC_Model(Context context) {
        dao = OBDatabase.getInstance(context).getQuestionnaireDAO();
    }

    public QuestionnaireC_Model(Context context, ANSWER_MODEL answer, AnswerCallBack callback) {
        this.callback = callback;
        this.answerModel = answer;
        // A fresh entity keyed by the sequence gives loadAnswer an answer to report even when no
        // row is stored yet.
        this.questionnaireC = new QuestionnaireCEntity(answerModel.getSequence(), String.valueOf(answerModel.getSequence()));
        dao = OBDatabase.getInstance(context).getQuestionnaireDAO();
    }

    @Override
    public void saveCurrentQuIndex(Context context, int index) {
        if (PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_C_SEQ") != null) {
            PreferencesUtils.removeSharedPreferences(context, "QUESTIONNAIRE_C_SEQ");
        }
        PreferencesUtils.setSharedPreferencesByCommit(context, "QUESTIONNAIRE_C_SEQ", String.valueOf(index));
        Log.d(_TAG, String.format(" \nsaveCurrentQuIndex \nindex = %s", index));
    }

    @Override
    public int getCurrentQuIndex(Context context) {
        return PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_C_SEQ") == null ? 1 : Integer.parseInt(PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_C_SEQ"));
    }

    @Override
    public void loadAnswer() {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            if (dao.isQuCExists(answerModel.getSequence())) {
                QuestionnaireCEntity loaded = dao.loadSingleQuCBySeq(answerModel.getSequence());
                synchronized (this) {
                    // An answer saved before this task ran is kept over the stored row.
                    if (!answerSaved) {
                        this.questionnaireC = loaded;
                    }
                }
            }
            callback.onLoadQuAnswer(questionnaireC.getAnswer());
            Log.v(_TAG, String.format(" \nfunc: loadAnswer \nmsg: get C%d from DB \nC%d answer: %s", answerModel.getSequence(), answerModel.getSequence(), questionnaireC.getAnswer()));
        });
    }

    @Override
    public void saveAnswer(String answer) {
        // Locking together with loadAnswer makes the answer and the flag change as one step, so a
        // row loaded later cannot replace this answer.
        synchronized (this) {
            if (questionnaireC == null) {
                questionnaireC = new QuestionnaireCEntity(answerModel.getSequence(), String.valueOf(answerModel.getSequence()));
            }
            questionnaireC.setAnswer(answer);
            answerSaved = true;
        }
        // Persists the changed entity asynchronously; the write uses whatever questionnaireC holds
        // when the task runs.
        updateOrInsert();
    }

    @Override
    public void updateOrInsert() {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            if (dao.isQuCExists(answerModel.getSequence())) {
                dao.updateQuC(questionnaireC);
                Log.v(_TAG, String.format(" \nfunc: updateOrInsert \nmsg: update C%d answer to db", answerModel.getSequence()));
            } else {
                dao.insertQuC(questionnaireC);
                Log.v(_TAG, String.format(" \nfunc: updateOrInsert \nmsg: insert C%d answer to db", answerModel.getSequence()));
            }
        });
    }

    @Override
    public void deleteAnswer() {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            if (questionnaireC != null) {
                dao.deleteQuC(questionnaireC);
            }
        });
    }

    @Override
    public String getHeaderOfApi(Context context) {
        return "Bearer " + AccountUtils.getAccessToken(context);
    }

    /**
     * Replaced by each getObserver call. Upload responses post to whichever instance the field
     * holds when they arrive, so observers of an earlier instance get nothing more.
     */
    MutableLiveData<ResponseBaseHasResult> observer;
    public MutableLiveData<ResponseBaseHasResult> getObserver() {
        return observer = new MutableLiveData<>();
    }

    @Override
    public void uploadQuestionnaire(Context context) {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            List<QuestionnaireCEntity> list = dao.loadMultipleQuCAnswer();
            List<RequestSetQuestionnaire.content> contentList = new ArrayList<>();

            if (list != null && list.size() > 0) {
                for (QuestionnaireCEntity entity : list) {
                    RequestSetQuestionnaire.content quAnswer = new RequestSetQuestionnaire.content();
                    quAnswer.setSequence(entity.getSequence());
                    quAnswer.set_class(entity.getQuestionnaireClass());
                    String jsonStr = entity.getAnswer();

                    // A non-empty answer is parsed as JSON; if parsing fails convertStringToJObj
                    // yields null and the entry carries a null answer. An empty or null answer
                    // becomes {"Answer": null}.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        quAnswer.setAnswer(convertStringToJObj(jsonStr));
                    } else {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("Answer", JSONObject.NULL);
                            quAnswer.setAnswer(object);
                            Log.d(_TAG, String.format(" \nfunc: uploadQuestionnaire \nanswer object: %s", object.toString()));
                        } catch (JSONException e) {
                            Log.e(_TAG, String.format(" \nfunc: uploadQuestionnaire \nJSONException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }

                    contentList.add(quAnswer);
                }

                // The count is the row count: three stored rows give three entries and a count of
                // 3.
                RequestSetQuestionnaire request = new RequestSetQuestionnaire(QuestionnaireDataType.C.getValue(), list.size(), contentList);
                Log.d(_TAG, String.format(" \nfunc: uploadQuestionnaire \nrequest: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(request)));

                RetrofitManager.getInstance(context).getHttpService().setQuestionnaire(getHeaderOfApi(context), request)
                        .enqueue(new Callback<ResponseBaseHasResult>() {
                            @Override
                            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                                // A non-2xx response logs code, message and error body and returns
                                // without touching the observer.
                                if (!response.isSuccessful()) {
                                    String apiStr = "/api/api/Questionnaires/SetQuestionnaire";
                                    String funcStr = "func: uploadQuestionnaire";
                                    try {
                                        Log.e(_TAG, String.format(" \n%s \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}", funcStr, apiStr, response.code(), response.message(), response.errorBody().string()));
                                    } catch (IOException e) {
                                        Log.e(_TAG, String.format(" \n%s \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s", funcStr, apiStr, e.getLocalizedMessage()));
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                if (response.body() != null) {
                                    // A 2xx body with any other result code is dropped silently.
                                    if (APIResultCode.SUCCESS.getValue() == response.body().getResultCode()) {
                                        Log.v(_TAG, String.format(" \n%s \n%s \nmsg: get the response successfully! \nresponse: %s", "func: uploadQuestionnaire", "/api/api/Questionnaires/SetQuestionnaire", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                                        observer.postValue(response.body());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {
                                String apiStr = "/api/api/Questionnaires/SetQuestionnaire";
                                String funcStr = "func: uploadQuestionnaire";

                                // Transport failures are only logged, by kind; the observer
                                // receives no value.
                                if (t instanceof NoConnectivityException) {
                                    Log.e(_TAG, String.format(" \n%s \n%s \nmsg: onFailure \nNoConnectivityException: %s", funcStr, apiStr, t.getLocalizedMessage()));
                                } else if (t instanceof SocketTimeoutException) {
                                    Log.e(_TAG, String.format(" \n%s \n%s \nmsg: onFailure \nSocketTimeoutException: %s", funcStr, apiStr, t.getLocalizedMessage()));
                                } else {
                                    Log.e(_TAG, String.format(" \n%s \n%s \nonFailure \nother server error: %s", funcStr, apiStr, t.getLocalizedMessage()));
                                }
                            }
                        });
            }
        });
    }

    @Override
    public JSONObject convertStringToJObj(String str) {
        JSONObject result = null;

        try {
            result = new JSONObject(str);
        } catch (Exception e) {
            Log.e(_TAG, String.format(" \nfunc: convertStringToObj \nJSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Receives the answer found by loadAnswer, called on the database executor thread.
     */
    public interface AnswerCallBack {
        void onLoadQuAnswer(String json);
    }
}
