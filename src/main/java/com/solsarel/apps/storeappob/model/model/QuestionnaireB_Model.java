/*
 * Ties one step of questionnaire B, chosen by an ANSWER_MODEL constant, to its database row, and
 * sends every stored B answer to the server in one request. loadAnswer, updateOrInsert and
 * deleteAnswer run their database work on the shared executor. saveAnswer changes the shared
 * entity under the instance lock and then queues the write. The volatile questionnaireB field and
 * the locked answerSaved flag let executor tasks see whichever entity saveAnswer or loadAnswer
 * installed last. A successful upload is posted to the LiveData that getObserver last created;
 * failures are only logged, and the rows stay in the database.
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
import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireBEntity;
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

public class QuestionnaireB_Model implements IQuestionnaireModel {
    private AnswerCallBack callback;
    final String _TAG = BasicUtils.getClassTag(QuestionnaireB_Model.class);
    private final QuestionnaireDAO dao;

    /**
     * Volatile so that executor tasks reading it outside the lock see the entity most recently
     * installed by another thread.
     */
    private volatile QuestionnaireBEntity questionnaireB;
    /**
     * Read and written only under the instance lock; once true, a later loadAnswer keeps the
     * in-memory entity instead of the stored row.
     */
    private boolean answerSaved;
    private ANSWER_MODEL answerModel;

    /**
     * Assigned only by getObserver, and it receives successful upload responses.
     */
    MutableLiveData<ResponseBaseHasResult> observer;

    public interface AnswerCallBack {
        void onLoadQuAnswer(String answer);
    }

    /**
     * Each constant overrides getSequence with a literal equal to its constructor value, so the
     * override decides the sequence and the value field does not. Changing a step's number means
     * changing both.
     */
    public enum ANSWER_MODEL {
        B1(1) {
            @Override
            public int getSequence() {
                return 1;
            }
        },
        B2(2) {
            @Override
            public int getSequence() {
                return 2;
            }
        },
        B3(3) {
            @Override
            public int getSequence() {
                return 3;
            }
        },
        B4(4) {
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

    public QuestionnaireB_Model(Context context, ANSWER_MODEL answerModel, AnswerCallBack callback) {
        this.callback = callback;
        this.answerModel = answerModel;
        // A B step sends its sequence as text for its class, e.g. B3 gives sequence 3 and class
        // "3".
        this.questionnaireB = new QuestionnaireBEntity(this.answerModel.getSequence(), String.valueOf(this.answerModel.getSequence()));
        dao = OBDatabase.getInstance(context).getQuestionnaireDAO();
    }

    public QuestionnaireB_Model(Context context) {
        dao = OBDatabase.getInstance(context).getQuestionnaireDAO();
    }

    @Override
    public void saveCurrentQuIndex(Context context, int currentQuIndex) {
        // Removing before committing leaves only the newest index under the key.
        if (PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_B_SEQ") != null) {
            PreferencesUtils.removeSharedPreferences(context, "QUESTIONNAIRE_B_SEQ");
        }
        PreferencesUtils.setSharedPreferencesByCommit(context, "QUESTIONNAIRE_B_SEQ", String.valueOf(currentQuIndex));
        Log.d(_TAG, String.format(" \n" + "saveCurrentQuIndex \n" + "index = %s", currentQuIndex));
    }

    @Override
    public int getCurrentQuIndex(Context context) {
        // Defaults to step 1 when nothing was saved; a stored value that is not numeric makes
        // parseInt throw NumberFormatException.
        return (PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_B_SEQ") == null) ? 1 :
                Integer.parseInt(PreferencesUtils.getSharedPreferences(context, "QUESTIONNAIRE_B_SEQ"));
    }

    @Override
    public void loadAnswer() {
        // The callback is invoked from inside the executor task. It gets the stored answer if a
        // row exists and no answer was saved meanwhile, otherwise the answer the entity holds.
        OBDatabase.databaseWriteExecutor.execute(() -> {
            if (dao.isQuBExists(answerModel.getSequence())) {
                QuestionnaireBEntity loaded = dao.loadSingleQuBBySeq(answerModel.getSequence());
                synchronized (this) {
                    // An answer saved before this task ran is kept over the stored row.
                    if (!answerSaved) {
                        this.questionnaireB = loaded;
                    }
                }
            }
            // Read outside the lock; the volatile field makes the entity set above, or by
            // saveAnswer, visible here.
            callback.onLoadQuAnswer(questionnaireB.getAnswer());
            Log.v(_TAG, String.format(" \n" + "func: loadAnswer \n" + "msg: get B%d from DB \n" + "B%d answer: %s", answerModel.getSequence(), answerModel.getSequence(), questionnaireB.getAnswer()));
        });
    }

    @Override
    public void saveAnswer(String answer) {
        // Only the entity change is locked. The write is queued after the lock is released, and
        // the queued task reads questionnaireB when it runs.
        synchronized (this) {
            if (this.questionnaireB == null) {
                this.questionnaireB = new QuestionnaireBEntity(answerModel.getSequence(), String.valueOf(answerModel.getSequence()));
            }
            this.questionnaireB.setAnswer(answer);
            // Tells a loadAnswer task that has not yet run to keep this entity.
            answerSaved = true;
        }
        updateOrInsert();
    }

    @Override
    public void updateOrInsert() {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            // One row per sequence: an existing row is updated, otherwise the entity is inserted.
            if (dao.isQuBExists(answerModel.getSequence())) {
                dao.updateQuB(questionnaireB);
                Log.v(_TAG, String.format(" \n" + "func: updateOrInsert \n" + "msg: update B%d answer to db", answerModel.getSequence()));
            } else {
                dao.insertQuB(questionnaireB);
                Log.v(_TAG, String.format(" \n" + "func: updateOrInsert \n" + "msg: insert B%d answer to db", answerModel.getSequence()));
            }
        });
    }

    @Override
    public void deleteAnswer() {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            // The row is removed, but the entity and answerSaved remain, so a later save inserts
            // the row again.
            if (questionnaireB != null) {
                dao.deleteQuB(questionnaireB);
            }
        });
    }

    @Override
    public String getHeaderOfApi(Context context) {
        return "Bearer " + AccountUtils.getAccessToken(context);
    }

    /**
     * Creates a new LiveData on every call, so earlier instances stop receiving results.
     */
    public MutableLiveData<ResponseBaseHasResult> getObserver() {
        observer = new MutableLiveData<>();
        return observer;
    }

    @Override
    public void uploadQuestionnaire(Context context) {
        OBDatabase.databaseWriteExecutor.execute(() -> {
            List<QuestionnaireBEntity> listB = dao.loadMultipleQuBAnswer();
            List<RequestSetQuestionnaire.content> listContent = new ArrayList<>();
            // With no rows, nothing is built or sent and the observer gets no post.
            if (listB != null && listB.size() > 0) {
                for (QuestionnaireBEntity dto : listB) {
                    RequestSetQuestionnaire.content c = new RequestSetQuestionnaire.content();
                    c.setSequence(dto.getSequence());
                    c.set_class(dto.getQuestionnaireClass());
                    String answer = dto.getAnswer();
                    if (!TextUtils.isEmpty(answer)) {
                        // convertStringToJObj returns null for text that is not a JSON object, so
                        // such an answer is sent as a null answer, not wrapped.
                        c.setAnswer(convertStringToJObj(answer));
                    } else {
                        JSONObject obj = new JSONObject();
                        try {
                            // Null or empty answers become {"Answer": null}; JSONObject.NULL keeps
                            // the key, where a Java null would drop it.
                            obj.put("Answer", JSONObject.NULL);
                            c.setAnswer(obj);
                            Log.d(_TAG, String.format(" \n" + "func: uploadQuestionnaire \n" + "answer object: %s", obj.toString()));
                        } catch (JSONException e) {
                            // If put fails, the content still joins the list, just without an
                            // answer.
                            Log.e(_TAG, String.format(" \n" + "func: uploadQuestionnaire \n" + "JSONException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }
                    listContent.add(c);
                }
                // The request holds type B, the number of rows read, and one content entry per row
                // in the order the DAO returned them.
                RequestSetQuestionnaire request = new RequestSetQuestionnaire(QuestionnaireDataType.B.getValue(), listB.size(), listContent);
                String _request = new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(request);
                Log.d(_TAG, String.format(" \n" + "func: uploadQuestionnaire \n" + "request: %s", _request));
                RetrofitManager.getInstance(context).getHttpService().setQuestionnaire(getHeaderOfApi(context), request).enqueue(new Callback<ResponseBaseHasResult>() {
                    @Override
                    public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                        String funcName = "func: uploadQuestionnaire";
                        // On an HTTP error the status, message and error body are logged; reading
                        // the body can throw IOException, and that is logged instead.
                        if (!response.isSuccessful()) {
                            try {
                                Log.e(_TAG, String.format(" \n" +
                                                "%s \n" +
                                                "%s-> onResponse \n" +
                                                "msg: getting the response failed. \n" +
                                                "return fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                        funcName, "/api/api/Questionnaires/SetQuestionnaire", response.code(), response.message(), response.errorBody().string()));
                            } catch (IOException e) {
                                Log.e(_TAG, String.format(" \n" +
                                                "%s \n" +
                                                "%s -> onResponse \n" +
                                                "msg: getting the response failed. \n" +
                                                "IOException: %s",
                                        funcName, "/api/api/Questionnaires/SetQuestionnaire", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                        } else {
                            // A 2xx body whose result code is not SUCCESS is dropped with no log
                            // and no post.
                            if (response.body() != null && APIResultCode.SUCCESS.getValue() == response.body().getResultCode()) {
                                Log.v(_TAG, String.format(" \n" +
                                                "%s \n" +
                                                "%s \n" +
                                                "msg: get the response successfully! \n" +
                                                "response: %s",
                                        funcName, "/api/api/Questionnaires/SetQuestionnaire", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                                // observer is assigned only in getObserver, so that call has to
                                // come before this response.
                                observer.postValue(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBaseHasResult> call, Throwable throwable) {
                        String funcName = "func: uploadQuestionnaire";
                        // The three branches differ only in the logged text; nothing is retried
                        // and the stored rows are left as they are.
                        if (throwable instanceof NoConnectivityException) {
                            Log.e(_TAG, String.format(" \n" +
                                            "%s \n" +
                                            "%s \n" +
                                            "msg: onFailure \n" +
                                            "NoConnectivityException: %s",
                                    funcName, "/api/api/Questionnaires/SetQuestionnaire", throwable.getLocalizedMessage()));
                        } else if (throwable instanceof SocketTimeoutException) {
                            Log.e(_TAG, String.format(" \n" +
                                            "%s \n" +
                                            "%s \n" +
                                            "msg: onFailure \n" +
                                            "SocketTimeoutException: %s",
                                    funcName, "/api/api/Questionnaires/SetQuestionnaire", throwable.getLocalizedMessage()));
                        } else {
                            Log.e(_TAG, String.format(" \n" +
                                            "%s \n" +
                                            "%s \n" +
                                            "onFailure \n" +
                                            "other server error: %s",
                                    funcName, "/api/api/Questionnaires/SetQuestionnaire", throwable.getLocalizedMessage()));
                        }
                    }
                });
            }
        });
    }

    @Override
    public JSONObject convertStringToJObj(String answer) {
        try {
            // Returns null, after logging the parse error, when the answer is not a JSON object,
            // e.g. the array "[1, 2]".
            return new JSONObject(answer);
        } catch (Exception e) {
            Log.e(_TAG, String.format(" \n" + "func: convertStringToObj \n" + "JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
        return null;
    }

}
