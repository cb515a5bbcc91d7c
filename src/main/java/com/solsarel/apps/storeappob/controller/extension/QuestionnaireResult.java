package com.solsarel.apps.storeappob.controller.extension;

public interface QuestionnaireResult {

    /**
     * 填寫問卷時，檢查是否必填及回答.
     * @param requiredFill: 是否必填.
     * @param hasAnswered: 是否已回答.
     */
    void requiredAnswer(boolean requiredFill, boolean hasAnswered);

}
