/*
 * Defines the concrete Room database behind OBDatabase: schema version 1 with five tables,
 * guess_like_table, guess_like_rated_table and three identically shaped questionnaire tables.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and validates those
 * tables, and hands it to the configured SQLite helper factory. createInvalidationTracker names
 * the same five tables so observers hear about writes, and clearAllTables empties them in one
 * transaction. The two DAO getters lazily build one DAO each, shared by every caller of this
 * database instance. A table change has to be made consistently in the create, drop, validate,
 * tracker and clear steps.
 */
package com.solsarel.apps.storeappob.model.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solsarel.apps.storeappob.model.data.dao.GuessLikeDAO;
import com.solsarel.apps.storeappob.model.data.dao.GuessLikeDAO_Impl;
import com.solsarel.apps.storeappob.model.data.dao.QuestionnaireDAO;
import com.solsarel.apps.storeappob.model.data.dao.QuestionnaireDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OBDatabase_Impl extends OBDatabase {
  // Written once under the lock in getGuessLikeDAO and read without it; volatile makes the fully
  // built DAO visible to other threads.
  private volatile GuessLikeDAO _guessLikeDAO;

  private volatile QuestionnaireDAO _questionnaireDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; the two hash strings passed after the delegate are
    // the identity hash and legacy hash that Room compares with the value stored in
    // room_master_table to decide whether the file on disk matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // productId is AUTOINCREMENT, so SQLite hands out ids above the largest ever used and
        // never reuses a deleted one; every other column is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `guess_like_table` (`productId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `series` TEXT, `color` TEXT, `sku` TEXT, `imagePath` TEXT, `score` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `guess_like_rated_table` (`productId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sku` TEXT, `score` INTEGER)");
        // sequence is the primary key, so each table holds at most one row per sequence value; the
        // b and c tables repeat this exact shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `questionnaire_a_table` (`sequence` INTEGER NOT NULL, `questionnaireClass` TEXT, `answer` TEXT, PRIMARY KEY(`sequence`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `questionnaire_b_table` (`sequence` INTEGER NOT NULL, `questionnaireClass` TEXT, `answer` TEXT, PRIMARY KEY(`sequence`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `questionnaire_c_table` (`sequence` INTEGER NOT NULL, `questionnaireClass` TEXT, `answer` TEXT, PRIMARY KEY(`sequence`))");
        // room_master_table keeps a single row under a fixed id holding the identity hash, which
        // RoomOpenHelper reads on later opens to detect a mismatched schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46c7c6004a24b58b8712e5d6d84f91b0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs for destructive migration; this list must match the tables created above, otherwise
        // a stale table would survive the rebuild.
        _db.execSQL("DROP TABLE IF EXISTS `guess_like_table`");
        _db.execSQL("DROP TABLE IF EXISTS `guess_like_rated_table`");
        _db.execSQL("DROP TABLE IF EXISTS `questionnaire_a_table`");
        _db.execSQL("DROP TABLE IF EXISTS `questionnaire_b_table`");
        _db.execSQL("DROP TABLE IF EXISTS `questionnaire_c_table`");
        // mCallbacks holds the RoomDatabase.Callback objects added on the builder and may be null
        // when none were added; each is told about the destructive migration after the drops.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after the tables exist, so builder callbacks can seed or inspect them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialised on this connection before user
        // callbacks run, so any query a callback issues already has change tracking in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before migrations run; this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected column set for each table and compares it with what TableInfo.read
      // finds in the file; the first mismatch returns a failed result whose message lists expected
      // and found, the open helper throws with it, and later tables are not checked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGuessLikeTable = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, declared type, not-null flag, position in the primary key (1
        // for the key column, 0 otherwise), default value and origin; e.g. productId is INTEGER,
        // not null, key position 1, no default.
        _columnsGuessLikeTable.put("productId", new TableInfo.Column("productId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuessLikeTable.put("series", new TableInfo.Column("series", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuessLikeTable.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuessLikeTable.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuessLikeTable.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuessLikeTable.put("score", new TableInfo.Column("score", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected foreign keys and indices are empty sets for this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuessLikeTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuessLikeTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGuessLikeTable = new TableInfo("guess_like_table", _columnsGuessLikeTable, _foreignKeysGuessLikeTable, _indicesGuessLikeTable);
        final TableInfo _existingGuessLikeTable = TableInfo.read(_db, "guess_like_table");
        // A renamed column, a changed type or a changed nullability all make this comparison fail.
        if (!_infoGuessLikeTable.equals(_existingGuessLikeTable)) {
          return new RoomOpenHelper.ValidationResult(false, "guess_like_table(com.solsarel.apps.storeappob.model.data.entity.GuessLikeEntity).\n"
                  + " Expected:\n" + _infoGuessLikeTable + "\n"
                  + " Found:\n" + _existingGuessLikeTable);
        }
        final HashMap<String, TableInfo.Column> _columnsGuessLikeRatedTable = new HashMap<String, TableInfo.Column>(3);
        _columnsGuessLikeRatedTable.put("productId", new TableInfo.Column("productId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuessLikeRatedTable.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuessLikeRatedTable.put("score", new TableInfo.Column("score", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuessLikeRatedTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuessLikeRatedTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGuessLikeRatedTable = new TableInfo("guess_like_rated_table", _columnsGuessLikeRatedTable, _foreignKeysGuessLikeRatedTable, _indicesGuessLikeRatedTable);
        final TableInfo _existingGuessLikeRatedTable = TableInfo.read(_db, "guess_like_rated_table");
        if (!_infoGuessLikeRatedTable.equals(_existingGuessLikeRatedTable)) {
          return new RoomOpenHelper.ValidationResult(false, "guess_like_rated_table(com.solsarel.apps.storeappob.model.data.entity.GuessLikeRatedEntity).\n"
                  + " Expected:\n" + _infoGuessLikeRatedTable + "\n"
                  + " Found:\n" + _existingGuessLikeRatedTable);
        }
        // The questionnaire tables repeat the same three-column check under their own names; each
        // failure message names its own entity class.
        final HashMap<String, TableInfo.Column> _columnsQuestionnaireATable = new HashMap<String, TableInfo.Column>(3);
        _columnsQuestionnaireATable.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaireATable.put("questionnaireClass", new TableInfo.Column("questionnaireClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaireATable.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionnaireATable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionnaireATable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionnaireATable = new TableInfo("questionnaire_a_table", _columnsQuestionnaireATable, _foreignKeysQuestionnaireATable, _indicesQuestionnaireATable);
        final TableInfo _existingQuestionnaireATable = TableInfo.read(_db, "questionnaire_a_table");
        if (!_infoQuestionnaireATable.equals(_existingQuestionnaireATable)) {
          return new RoomOpenHelper.ValidationResult(false, "questionnaire_a_table(com.solsarel.apps.storeappob.model.data.entity.QuestionnaireAEntity).\n"
                  + " Expected:\n" + _infoQuestionnaireATable + "\n"
                  + " Found:\n" + _existingQuestionnaireATable);
        }
        final HashMap<String, TableInfo.Column> _columnsQuestionnaireBTable = new HashMap<String, TableInfo.Column>(3);
        _columnsQuestionnaireBTable.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaireBTable.put("questionnaireClass", new TableInfo.Column("questionnaireClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaireBTable.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionnaireBTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionnaireBTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionnaireBTable = new TableInfo("questionnaire_b_table", _columnsQuestionnaireBTable, _foreignKeysQuestionnaireBTable, _indicesQuestionnaireBTable);
        final TableInfo _existingQuestionnaireBTable = TableInfo.read(_db, "questionnaire_b_table");
        if (!_infoQuestionnaireBTable.equals(_existingQuestionnaireBTable)) {
          return new RoomOpenHelper.ValidationResult(false, "questionnaire_b_table(com.solsarel.apps.storeappob.model.data.entity.QuestionnaireBEntity).\n"
                  + " Expected:\n" + _infoQuestionnaireBTable + "\n"
                  + " Found:\n" + _existingQuestionnaireBTable);
        }
        final HashMap<String, TableInfo.Column> _columnsQuestionnaireCTable = new HashMap<String, TableInfo.Column>(3);
        _columnsQuestionnaireCTable.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaireCTable.put("questionnaireClass", new TableInfo.Column("questionnaireClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaireCTable.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionnaireCTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionnaireCTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionnaireCTable = new TableInfo("questionnaire_c_table", _columnsQuestionnaireCTable, _foreignKeysQuestionnaireCTable, _indicesQuestionnaireCTable);
        final TableInfo _existingQuestionnaireCTable = TableInfo.read(_db, "questionnaire_c_table");
        if (!_infoQuestionnaireCTable.equals(_existingQuestionnaireCTable)) {
          return new RoomOpenHelper.ValidationResult(false, "questionnaire_c_table(com.solsarel.apps.storeappob.model.data.entity.QuestionnaireCEntity).\n"
                  + " Expected:\n" + _infoQuestionnaireCTable + "\n"
                  + " Found:\n" + _existingQuestionnaireCTable);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "46c7c6004a24b58b8712e5d6d84f91b0", "423a8ec59228d01cdb725f4a065aae97");
    // The helper config takes the database name given on the builder and the callback above; the
    // configured factory, the framework helper by default, then creates the helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables or views depend on these tables; the five
    // names listed are what observers can register for, and a table left out would not trigger
    // re-queries after writes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "guess_like_table","guess_like_rated_table","questionnaire_a_table","questionnaire_b_table","questionnaire_c_table");
  }

  @Override
  public void clearAllTables() {
    // Room's guard throws when called on the main thread unless main-thread queries were allowed
    // on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so a failure leaves every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `guess_like_table`");
      _db.execSQL("DELETE FROM `guess_like_rated_table`");
      _db.execSQL("DELETE FROM `questionnaire_a_table`");
      _db.execSQL("DELETE FROM `questionnaire_b_table`");
      _db.execSQL("DELETE FROM `questionnaire_c_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint moves WAL content into the main file before VACUUM reclaims space;
      // VACUUM is skipped while an outer transaction is still open, since SQLite rejects it inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room compares the converters each DAO needs with those supplied on the builder and reports
    // any that are missing.
    _typeConvertersMap.put(GuessLikeDAO.class, GuessLikeDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuestionnaireDAO.class, QuestionnaireDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so both the spec set and the migration list are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public GuessLikeDAO getGuessLikeDAO() {
    // The unlocked read is the fast path once the DAO exists; inside the lock the field is checked
    // again, so two threads racing here still share a single GuessLikeDAO_Impl bound to this
    // database.
    if (_guessLikeDAO != null) {
      return _guessLikeDAO;
    } else {
      synchronized(this) {
        if(_guessLikeDAO == null) {
          _guessLikeDAO = new GuessLikeDAO_Impl(this);
        }
        return _guessLikeDAO;
      }
    }
  }

  @Override
  public QuestionnaireDAO getQuestionnaireDAO() {
    // Same lazy pattern for QuestionnaireDAO_Impl, locking on the same monitor, this instance.
    if (_questionnaireDAO != null) {
      return _questionnaireDAO;
    } else {
      synchronized(this) {
        if(_questionnaireDAO == null) {
          _questionnaireDAO = new QuestionnaireDAO_Impl(this);
        }
        return _questionnaireDAO;
      }
    }
  }
}
