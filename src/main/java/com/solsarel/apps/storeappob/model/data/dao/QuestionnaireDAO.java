/*
 * Room data access for three questionnaires, A, B and C, each in its own table and looked up by a
 * sequence number. Each questionnaire gets the same set of methods. Insert and update replace a
 * conflicting row, and delete removes the given entity. Queries read one answer by sequence, read
 * all answers, or test whether a sequence is stored. Only questionnaire C also offers a row count.
 */
package com.solsarel.apps.storeappob.model.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireAEntity;
import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireBEntity;
import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireCEntity;

import java.util.List;

@Dao
public interface QuestionnaireDAO {

    // questionnaire A
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertQuA(QuestionnaireAEntity entity);

    /**
     * Room matches the row to delete by the entity's primary key.
     */
    @Delete
    void deleteQuA(QuestionnaireAEntity entity);

    /**
     * With REPLACE, a constraint clash during the update replaces the other row instead of
     * failing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateQuA(QuestionnaireAEntity entity);

    /**
     * Returns null when no row has that sequence.
     */
    @Query("SELECT * FROM questionnaire_a_table WHERE sequence = :tempSeq")
    QuestionnaireAEntity loadSingleQuABySeq(int tempSeq);

    @Query("SELECT * FROM questionnaire_a_table")
    List<QuestionnaireAEntity> loadMultipleQuAAnswer();

    /**
     * EXISTS yields 1 or 0, which Room maps to true or false without loading the row.
     */
    @Query("SELECT EXISTS(SELECT * FROM questionnaire_a_table WHERE sequence = :tempSeq)")
    boolean isQuAExists(int tempSeq);

    // questionnaire B
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertQuB(QuestionnaireBEntity entity);

    @Delete
    void deleteQuB(QuestionnaireBEntity entity);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateQuB(QuestionnaireBEntity entity);

    /**
     * Returns null when no row has that sequence.
     */
    @Query("SELECT * FROM questionnaire_b_table WHERE sequence = :testSeq")
    QuestionnaireBEntity loadSingleQuBBySeq(int testSeq);

    @Query("SELECT * FROM questionnaire_b_table")
    List<QuestionnaireBEntity> loadMultipleQuBAnswer();

    /**
     * EXISTS yields 1 or 0, which Room maps to true or false.
     */
    @Query("SELECT EXISTS (SELECT * FROM questionnaire_b_table WHERE sequence = :tempSeq)")
    boolean isQuBExists(int tempSeq);

    // questionnaire C
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertQuC(QuestionnaireCEntity entity);

    @Delete
    void deleteQuC(QuestionnaireCEntity entity);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateQuC(QuestionnaireCEntity entity);

    /**
     * Returns null when no row has that sequence.
     */
    @Query("SELECT * FROM questionnaire_c_table WHERE sequence = :seq")
    QuestionnaireCEntity loadSingleQuCBySeq(int seq);

    @Query("SELECT * FROM questionnaire_c_table")
    List<QuestionnaireCEntity> loadMultipleQuCAnswer();

    @Query("SELECT EXISTS (SELECT * FROM questionnaire_c_table WHERE sequence = :seqTest)")
    boolean isQuCExists(int seqTest);

    /**
     * COUNT() with no argument counts all rows, like COUNT(*). The result is returned as a short,
     * whose range ends at 32767.
     */
    @Query("SELECT COUNT() FROM questionnaire_c_table")
    short getQuCEntityCount();
}
