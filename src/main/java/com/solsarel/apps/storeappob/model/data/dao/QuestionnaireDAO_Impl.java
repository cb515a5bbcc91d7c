/*
 * Implements QuestionnaireDAO on a Room database for three tables of identical shape,
 * questionnaire_a_table, questionnaire_b_table and questionnaire_c_table, each holding sequence,
 * questionnaireClass and answer columns. Writes go through insertion, deletion and update adapters
 * that the constructor builds once per table. Each write runs in its own transaction on the shared
 * __db. Reads acquire a pooled RoomSQLiteQuery, bind a sequence value when one is needed, map the
 * cursor rows to entities, and then close the cursor and release the statement in a finally block.
 * Rows are matched by their sequence value for single loads, existence checks, deletes and
 * updates.
 */
package com.solsarel.apps.storeappob.model.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireAEntity;
import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireBEntity;
import com.solsarel.apps.storeappob.model.data.entity.QuestionnaireCEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionnaireDAO_Impl implements QuestionnaireDAO {
  // The one database that every adapter and query in this class runs against; the write methods
  // begin and end their transactions on it.
  private final RoomDatabase __db;

  // Insertion adapters, one for each table, each holding its INSERT statement and the binding of
  // an entity's three fields to that statement's placeholders.
  private final EntityInsertionAdapter<QuestionnaireAEntity> __insertionAdapterOfQuestionnaireAEntity;

  private final EntityInsertionAdapter<QuestionnaireBEntity> __insertionAdapterOfQuestionnaireBEntity;

  private final EntityInsertionAdapter<QuestionnaireCEntity> __insertionAdapterOfQuestionnaireCEntity;

  // Deletion adapters bind only the entity's sequence, so the other fields of the passed entity
  // play no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<QuestionnaireAEntity> __deletionAdapterOfQuestionnaireAEntity;

  private final EntityDeletionOrUpdateAdapter<QuestionnaireBEntity> __deletionAdapterOfQuestionnaireBEntity;

  private final EntityDeletionOrUpdateAdapter<QuestionnaireCEntity> __deletionAdapterOfQuestionnaireCEntity;

  // Update adapters bind four values, with sequence both as the new value and as the WHERE key, so
  // an update cannot move a row to a different sequence.
  private final EntityDeletionOrUpdateAdapter<QuestionnaireAEntity> __updateAdapterOfQuestionnaireAEntity;

  private final EntityDeletionOrUpdateAdapter<QuestionnaireBEntity> __updateAdapterOfQuestionnaireBEntity;

  private final EntityDeletionOrUpdateAdapter<QuestionnaireCEntity> __updateAdapterOfQuestionnaireCEntity;

  // Only builds the nine adapters; no statement is prepared or run against the database until a
  // DAO method is called.
  public QuestionnaireDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestionnaireAEntity = new EntityInsertionAdapter<QuestionnaireAEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes SQLite delete any existing row that conflicts with the new one
        // on a uniqueness constraint before inserting, so re-inserting is not an error.
        return "INSERT OR REPLACE INTO `questionnaire_a_table` (`sequence`,`questionnaireClass`,`answer`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireAEntity value) {
        // Placeholder positions 1 to 3 follow the column list (sequence, questionnaireClass,
        // answer); changing the column order in the query means changing these indices too.
        stmt.bindLong(1, value.getSequence());
        // Null strings go through bindNull so the column is stored as SQL NULL; bindString is only
        // reached with a non-null value.
        if (value.getQuestionnaireClass() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestionnaireClass());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswer());
        }
      }
    };
    // Same binding as the A-table adapter, but the INSERT targets questionnaire_b_table.
    this.__insertionAdapterOfQuestionnaireBEntity = new EntityInsertionAdapter<QuestionnaireBEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `questionnaire_b_table` (`sequence`,`questionnaireClass`,`answer`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireBEntity value) {
        stmt.bindLong(1, value.getSequence());
        if (value.getQuestionnaireClass() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestionnaireClass());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswer());
        }
      }
    };
    // Same binding as the A-table adapter, but the INSERT targets questionnaire_c_table.
    this.__insertionAdapterOfQuestionnaireCEntity = new EntityInsertionAdapter<QuestionnaireCEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `questionnaire_c_table` (`sequence`,`questionnaireClass`,`answer`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireCEntity value) {
        stmt.bindLong(1, value.getSequence());
        if (value.getQuestionnaireClass() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestionnaireClass());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswer());
        }
      }
    };
    this.__deletionAdapterOfQuestionnaireAEntity = new EntityDeletionOrUpdateAdapter<QuestionnaireAEntity>(__db) {
      @Override
      public String createQuery() {
        // If no row has the bound sequence, the DELETE removes nothing and raises no error.
        return "DELETE FROM `questionnaire_a_table` WHERE `sequence` = ?";
      }

      // Only the sequence matters here; for example, an entity with sequence 4 deletes the row
      // whose sequence is 4, whatever its answer is.
      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireAEntity value) {
        stmt.bindLong(1, value.getSequence());
      }
    };
    this.__deletionAdapterOfQuestionnaireBEntity = new EntityDeletionOrUpdateAdapter<QuestionnaireBEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `questionnaire_b_table` WHERE `sequence` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireBEntity value) {
        stmt.bindLong(1, value.getSequence());
      }
    };
    this.__deletionAdapterOfQuestionnaireCEntity = new EntityDeletionOrUpdateAdapter<QuestionnaireCEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `questionnaire_c_table` WHERE `sequence` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireCEntity value) {
        stmt.bindLong(1, value.getSequence());
      }
    };
    this.__updateAdapterOfQuestionnaireAEntity = new EntityDeletionOrUpdateAdapter<QuestionnaireAEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE only touches an existing row whose sequence matches; if there is none, nothing is
        // written, unlike the insert adapter, which adds the row. OR REPLACE resolves constraint
        // conflicts the update causes by removing the conflicting rows.
        return "UPDATE OR REPLACE `questionnaire_a_table` SET `sequence` = ?,`questionnaireClass` = ?,`answer` = ? WHERE `sequence` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireAEntity value) {
        stmt.bindLong(1, value.getSequence());
        if (value.getQuestionnaireClass() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestionnaireClass());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswer());
        }
        // Parameter 4 feeds the WHERE clause; it reads the same getSequence() as parameter 1, so
        // the row keeps its key.
        stmt.bindLong(4, value.getSequence());
      }
    };
    // Same four-parameter binding as the A-table update adapter, for questionnaire_b_table.
    this.__updateAdapterOfQuestionnaireBEntity = new EntityDeletionOrUpdateAdapter<QuestionnaireBEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `questionnaire_b_table` SET `sequence` = ?,`questionnaireClass` = ?,`answer` = ? WHERE `sequence` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireBEntity value) {
        stmt.bindLong(1, value.getSequence());
        if (value.getQuestionnaireClass() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestionnaireClass());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswer());
        }
        stmt.bindLong(4, value.getSequence());
      }
    };
    // Same four-parameter binding as the A-table update adapter, for questionnaire_c_table.
    this.__updateAdapterOfQuestionnaireCEntity = new EntityDeletionOrUpdateAdapter<QuestionnaireCEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `questionnaire_c_table` SET `sequence` = ?,`questionnaireClass` = ?,`answer` = ? WHERE `sequence` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionnaireCEntity value) {
        stmt.bindLong(1, value.getSequence());
        if (value.getQuestionnaireClass() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestionnaireClass());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswer());
        }
        stmt.bindLong(4, value.getSequence());
      }
    };
  }

  // Inserts or replaces one A row inside its own transaction. If the insert throws,
  // setTransactionSuccessful is skipped, and endTransaction in the finally block then rolls the
  // write back.
  @Override
  public void insertQuA(final QuestionnaireAEntity entity) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // runs before beginTransaction so nothing is opened when it fails.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionnaireAEntity.insert(entity);
      // Must come after the write: only when marked successful does endTransaction commit rather
      // than roll back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as insertQuA, writing to questionnaire_b_table.
  @Override
  public void insertQuB(final QuestionnaireBEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionnaireBEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as insertQuA, writing to questionnaire_c_table.
  @Override
  public void insertQuC(final QuestionnaireCEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionnaireCEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the A row matching the entity's sequence; the row count that handle returns is not
  // passed on to the caller.
  @Override
  public void deleteQuA(final QuestionnaireAEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfQuestionnaireAEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as deleteQuA, for questionnaire_b_table.
  @Override
  public void deleteQuB(final QuestionnaireBEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfQuestionnaireBEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as deleteQuA, for questionnaire_c_table.
  @Override
  public void deleteQuC(final QuestionnaireCEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfQuestionnaireCEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the questionnaireClass and answer of the A row with the entity's sequence, in its own
  // transaction. A missing row is silently left absent.
  @Override
  public void updateQuA(final QuestionnaireAEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfQuestionnaireAEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as updateQuA, for questionnaire_b_table.
  @Override
  public void updateQuB(final QuestionnaireBEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfQuestionnaireBEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as updateQuA, for questionnaire_c_table.
  @Override
  public void updateQuC(final QuestionnaireCEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfQuestionnaireCEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the A row whose sequence equals tempSeq, or null when none matches. For example, with
  // rows for sequences 1 and 2, a tempSeq of 2 yields that row and a tempSeq of 7 yields null. If
  // several rows matched, only the first would be read.
  @Override
  public QuestionnaireAEntity loadSingleQuABySeq(final int tempSeq) {
    final String _sql = "SELECT * FROM questionnaire_a_table WHERE sequence = ?";
    // Acquires a pooled query with one argument slot; the release in the finally block returns it
    // to the pool, so every path must reach that block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tempSeq);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments make the cursor be used as returned, with no copying and no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so SELECT * column order does not matter, but a
      // renamed column makes this throw instead of reading wrong data.
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfQuestionnaireClass = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireClass");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final QuestionnaireAEntity _result;
      // moveToFirst is false on an empty result, which is the only route to the null return.
      if(_cursor.moveToFirst()) {
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpQuestionnaireClass;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireClass)) {
          _tmpQuestionnaireClass = null;
        } else {
          _tmpQuestionnaireClass = _cursor.getString(_cursorIndexOfQuestionnaireClass);
        }
        // The constructor takes only sequence and questionnaireClass; answer is filled in
        // afterwards through its setter.
        _result = new QuestionnaireAEntity(_tmpSequence,_tmpQuestionnaireClass);
        final String _tmpAnswer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          _tmpAnswer = null;
        } else {
          _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        }
        _result.setAnswer(_tmpAnswer);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement frees the query's resources whether
      // mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every A row in the order the database delivers them; an empty table gives an empty
  // list, never null.
  @Override
  public List<QuestionnaireAEntity> loadMultipleQuAAnswer() {
    final String _sql = "SELECT * FROM questionnaire_a_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfQuestionnaireClass = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireClass");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      // getCount sizes the list up front, so adding rows does not need to grow it.
      final List<QuestionnaireAEntity> _result = new ArrayList<QuestionnaireAEntity>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits each row once, starting
      // with the first.
      while(_cursor.moveToNext()) {
        final QuestionnaireAEntity _item;
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpQuestionnaireClass;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireClass)) {
          _tmpQuestionnaireClass = null;
        } else {
          _tmpQuestionnaireClass = _cursor.getString(_cursorIndexOfQuestionnaireClass);
        }
        // The entity is built from sequence and questionnaireClass and then gets its answer
        // through the setter, the same mapping as in loadSingleQuABySeq.
        _item = new QuestionnaireAEntity(_tmpSequence,_tmpQuestionnaireClass);
        final String _tmpAnswer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          _tmpAnswer = null;
        } else {
          _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        }
        _item.setAnswer(_tmpAnswer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // EXISTS yields 1 when a matching A row is present and 0 otherwise; for example, with a row at
  // sequence 3, a tempSeq of 3 reads 1 and returns true.
  @Override
  public boolean isQuAExists(final int tempSeq) {
    final String _sql = "SELECT EXISTS(SELECT * FROM questionnaire_a_table WHERE sequence = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tempSeq);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // If the cursor returns no row at all, the result falls back to false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any non-zero integer counts as true; only 0 maps to false.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as loadSingleQuABySeq, against questionnaire_b_table and building a
  // QuestionnaireBEntity; returns null when no row matches testSeq.
  @Override
  public QuestionnaireBEntity loadSingleQuBBySeq(final int testSeq) {
    final String _sql = "SELECT * FROM questionnaire_b_table WHERE sequence = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, testSeq);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfQuestionnaireClass = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireClass");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final QuestionnaireBEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpQuestionnaireClass;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireClass)) {
          _tmpQuestionnaireClass = null;
        } else {
          _tmpQuestionnaireClass = _cursor.getString(_cursorIndexOfQuestionnaireClass);
        }
        // As with table A, answer is not a constructor argument and is set separately below.
        _result = new QuestionnaireBEntity(_tmpSequence,_tmpQuestionnaireClass);
        final String _tmpAnswer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          _tmpAnswer = null;
        } else {
          _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        }
        _result.setAnswer(_tmpAnswer);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all B rows, or an empty list for an empty table, with the same per-row mapping as the
  // A version.
  @Override
  public List<QuestionnaireBEntity> loadMultipleQuBAnswer() {
    final String _sql = "SELECT * FROM questionnaire_b_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfQuestionnaireClass = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireClass");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final List<QuestionnaireBEntity> _result = new ArrayList<QuestionnaireBEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuestionnaireBEntity _item;
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpQuestionnaireClass;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireClass)) {
          _tmpQuestionnaireClass = null;
        } else {
          _tmpQuestionnaireClass = _cursor.getString(_cursorIndexOfQuestionnaireClass);
        }
        _item = new QuestionnaireBEntity(_tmpSequence,_tmpQuestionnaireClass);
        final String _tmpAnswer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          _tmpAnswer = null;
        } else {
          _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        }
        _item.setAnswer(_tmpAnswer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same EXISTS check as isQuAExists, for questionnaire_b_table.
  @Override
  public boolean isQuBExists(final int tempSeq) {
    final String _sql = "SELECT EXISTS (SELECT * FROM questionnaire_b_table WHERE sequence = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tempSeq);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the C row matching seq, or null when none exists.
  @Override
  public QuestionnaireCEntity loadSingleQuCBySeq(final int seq) {
    final String _sql = "SELECT * FROM questionnaire_c_table WHERE sequence = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, seq);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfQuestionnaireClass = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireClass");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final QuestionnaireCEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpQuestionnaireClass;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireClass)) {
          _tmpQuestionnaireClass = null;
        } else {
          _tmpQuestionnaireClass = _cursor.getString(_cursorIndexOfQuestionnaireClass);
        }
        // As with tables A and B, answer is set through the setter after construction.
        _result = new QuestionnaireCEntity(_tmpSequence,_tmpQuestionnaireClass);
        final String _tmpAnswer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          _tmpAnswer = null;
        } else {
          _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        }
        _result.setAnswer(_tmpAnswer);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all C rows; an empty table yields an empty list.
  @Override
  public List<QuestionnaireCEntity> loadMultipleQuCAnswer() {
    final String _sql = "SELECT * FROM questionnaire_c_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfQuestionnaireClass = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireClass");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final List<QuestionnaireCEntity> _result = new ArrayList<QuestionnaireCEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuestionnaireCEntity _item;
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpQuestionnaireClass;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireClass)) {
          _tmpQuestionnaireClass = null;
        } else {
          _tmpQuestionnaireClass = _cursor.getString(_cursorIndexOfQuestionnaireClass);
        }
        _item = new QuestionnaireCEntity(_tmpSequence,_tmpQuestionnaireClass);
        final String _tmpAnswer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          _tmpAnswer = null;
        } else {
          _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        }
        _item.setAnswer(_tmpAnswer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same EXISTS check as isQuAExists, for questionnaire_c_table.
  @Override
  public boolean isQuCExists(final int seqTest) {
    final String _sql = "SELECT EXISTS (SELECT * FROM questionnaire_c_table WHERE sequence = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, seqTest);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts every row of questionnaire_c_table; for example, three stored rows return 3. The count
  // is read with getShort to match the short return type.
  @Override
  public short getQuCEntityCount() {
    // COUNT() with no argument counts all rows, including rows whose columns are NULL.
    final String _sql = "SELECT COUNT() FROM questionnaire_c_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final short _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getShort(0);
      } else {
        // Only reached if the cursor has no row; the count then falls back to 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: this DAO declares no type converters that Room must supply to it.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
