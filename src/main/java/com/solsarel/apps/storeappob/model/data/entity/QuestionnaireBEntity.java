/*
 * Holds one row of the Room table questionnaire_b, with the same three columns as the A and C
 * tables: a sequence key, a questionnaire class and an answer. A new object has sequence and class
 * from the constructor, and its answer stays null until setAnswer fills it.
 */
package com.solsarel.apps.storeappob.model.data.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * ================================================================================================
 * ENTITY OF THE TABLE "questionnaire_b" IN THE DATABASE.
 * ================================================================================================
 */
@Entity(tableName = "questionnaire_b")
public class QuestionnaireBEntity {
    /**
     * Rows are told apart only by sequence, so reusing a sequence value refers to the row already
     * stored under it.
     */
    @PrimaryKey
    @ColumnInfo(name = "sequence")
    private int sequence;
    @ColumnInfo(name = "questionnaire_class")
    private String questionnaireClass;
    @ColumnInfo(name = "answer")
    private String answer;

    public QuestionnaireBEntity(int sequence, String questionnaireClass){
        this.sequence = sequence;
        this.questionnaireClass = questionnaireClass;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getQuestionnaireClass() {
        return questionnaireClass;
    }

    public void setQuestionnaireClass(String questionnaireClass) {
        this.questionnaireClass = questionnaireClass;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
