/*
 * Lists what a questionnaire model must offer: saving and reading the current question index per
 * Context, building the API header, turning text into a JSONObject, and saving, loading, deleting,
 * updating or uploading answers.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;

import org.json.JSONObject;

public interface IQuestionnaireModel {
    int getCurrentQuIndex(Context context);
    void saveCurrentQuIndex(Context context, int index);
    String getHeaderOfApi(Context context);
    JSONObject convertStringToJObj(String jObj);
    void saveAnswer(String tableName);
    void deleteAnswer();
    void loadAnswer();
    void uploadQuestionnaire(Context context);
    void updateOrInsert();
}
