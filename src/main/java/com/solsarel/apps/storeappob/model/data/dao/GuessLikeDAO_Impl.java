/*
 * Implements GuessLikeDAO on Room. Each of the three write methods reuses one compiled statement
 * held by a SharedSQLiteStatement and runs it inside a transaction. Each of the three reads builds
 * a RoomSQLiteQuery, runs it through DBUtil.query and reads only the first row. Statements and
 * queries are released in finally blocks, so the pooled objects are returned even when the SQL
 * throws. Every method runs synchronously, which is why GuessLikeActivity calls them on the
 * database executor.
 */
package com.solsarel.apps.storeappob.model.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GuessLikeDAO_Impl implements GuessLikeDAO {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfInsertRatedProd;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRatedProdTable;

  private final SharedSQLiteStatement __preparedStmtOfResetRatedProdTable;

  public GuessLikeDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Created once per DAO instance; acquire hands out the compiled statement and release returns
    // it for reuse.
    this.__preparedStmtOfInsertRatedProd = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "INSERT INTO guess_like_rated_table (sku, score) VALUES (?, ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRatedProdTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM guess_like_rated_table";
        return _query;
      }
    };
    this.__preparedStmtOfResetRatedProdTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sqlite_sequence WHERE name = 'guess_like_rated_table'";
        return _query;
      }
    };
  }

  @Override
  public void insertRatedProd(final String sku, final int score) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertRatedProd.acquire();
    // SQLite bind indexes start at 1, and a null sku is bound as SQL NULL rather than left
    // unbound.
    int _argIndex = 1;
    if (sku == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sku);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, score);
    // setTransactionSuccessful marks the insert for commit; if executeInsert throws,
    // endTransaction in the finally block rolls it back.
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned to the shared pool whether the insert succeeded or not.
      __preparedStmtOfInsertRatedProd.release(_stmt);
    }
  }

  @Override
  public void deleteRatedProdTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRatedProdTable.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by executeUpdateDelete but not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRatedProdTable.release(_stmt);
    }
  }

  @Override
  public void resetRatedProdTable() {
    __db.assertNotSuspendingTransaction();
    // Deleting the table's sqlite_sequence row resets its AUTOINCREMENT counter. Without this,
    // after three rows are deleted the next insert would get id 4, which a read of ids 1 to count
    // would not reach.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetRatedProdTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetRatedProdTable.release(_stmt);
    }
  }

  @Override
  public int getRatedProdCount() {
    final String _sql = "SELECT COUNT(*) FROM guess_like_rated_table";
    // The second argument is the number of bind arguments: 0 here, 1 in the two id lookups.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 fallback only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getProductSKU(final int id) {
    final String _sql = "SELECT sku FROM guess_like_rated_table WHERE productId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // A missing id and a stored NULL sku both return null, so callers cannot tell the two apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getProductScore(final int id) {
    final String _sql = "SELECT score FROM guess_like_rated_table WHERE productId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A missing id returns 0; for example, asking for id 5 with three rows gives 0, the same as
      // a stored score of 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed here, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
