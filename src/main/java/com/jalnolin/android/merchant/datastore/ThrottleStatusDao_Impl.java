/*
 * Stores and reads per-place throttle state in the throttle_status table of a RoomDatabase. Writes
 * go through a reusable insert-or-replace adapter and a shared delete-all statement, each inside a
 * transaction after asserting that no suspending transaction is open. The three reads run the same
 * single-row query by place_uuid and map the first cursor row through one DatastoreConverter into
 * a ThrottleStatusEntity. They differ only in delivery: LiveData and Observable re-run the query
 * whenever throttle_status is invalidated, while Single runs it per subscription and fails when no
 * row matches.
 */
package com.jalnolin.android.merchant.datastore;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalnolin.android.merchant.service.model.ThrottleReason;

import java.util.concurrent.Callable;

public final class ThrottleStatusDao_Impl implements ThrottleStatusDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert; because the statement is INSERT OR
   * REPLACE, an insert that conflicts on a unique key replaces the existing row instead of
   * failing.
   */
  private final EntityInsertionAdapter<ThrottleStatusEntity> __insertionAdapterOfThrottleStatusEntity;

  /**
   * Reusable DELETE statement; each acquire() must be paired with a release() so that the next
   * caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearThrottleStatus;

  /**
   * One converter instance serves both the throttle_reason binding on insert and the parsing on
   * read, so the two directions must stay inverse for a row to round-trip.
   */
  private final DatastoreConverter __datastoreConverter = new DatastoreConverter();

  public ThrottleStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfThrottleStatusEntity = new EntityInsertionAdapter<ThrottleStatusEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is fixed here as 1 place_uuid, 2 minutes_remaining, 3 is_accepting, 4
        // throttle_reason, and bind() relies on these indexes.
        return "INSERT OR REPLACE INTO `throttle_status` (`place_uuid`,`minutes_remaining`,`is_accepting`,`throttle_reason`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThrottleStatusEntity value) {
        // A null id is written as SQL NULL rather than passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getMinutesRemaining());
        final int _tmp;
        // The boolean is stored as 1 or 0, and the read side maps any nonzero value back to true.
        _tmp = value.isAccepting() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // When the converter returns null the column gets NULL; reading that row later hands null
        // to parseThrottleReason.
        final String _tmp_1 = __datastoreConverter.throttleReasonToString(value.getThrottleReason());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfClearThrottleStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM throttle_status";
        return _query;
      }
    };
  }

  @Override
  public void insertThrottleStatus(final ThrottleStatusEntity status) {
    // The insert and setTransactionSuccessful() sit inside try, so the latter is reached only if the
    // insert returns normally. endTransaction() in finally runs either way.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfThrottleStatusEntity.insert(status);
      __db.setTransactionSuccessful();
    } finally {
      // Ending a transaction that was never marked successful rolls it back, so a failed insert
      // leaves the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public void clearThrottleStatus() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction; the finally block releases it only after endTransaction,
    // whether or not the delete succeeded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearThrottleStatus.acquire();
    __db.beginTransaction();
    try {
      // Removes every row for all places, and the returned row count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearThrottleStatus.release(_stmt);
    }
  }

  @Override
  public LiveData<ThrottleStatusEntity> observeThrottleStatus(final String placeUuid) {
    // A fresh query object is created per call; it stays bound to this placeUuid and is reused
    // each time the LiveData re-runs the callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM throttle_status WHERE place_uuid = ?", 1);
    int _argIndex = 1;
    // A null placeUuid binds NULL, and place_uuid = NULL never matches in SQL, so the result is
    // then always null.
    if (placeUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placeUuid);
    }
    // The false flag runs the query outside a transaction; the callable re-runs whenever
    // throttle_status is invalidated while the LiveData is active.
    return __db.getInvalidationTracker().createLiveData(new String[]{"throttle_status"}, false, new Callable<ThrottleStatusEntity>() {
      @Override
      public ThrottleStatusEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name because the query uses SELECT *; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfPlaceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "place_uuid");
          final int _cursorIndexOfMinutesRemaining = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_remaining");
          final int _cursorIndexOfIsAccepting = CursorUtil.getColumnIndexOrThrow(_cursor, "is_accepting");
          final int _cursorIndexOfThrottleReason = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_reason");
          final ThrottleStatusEntity _result;
          // Only the first row is read and any further rows are ignored; an empty cursor yields
          // null, which the LiveData delivers as its value.
          if(_cursor.moveToFirst()) {
            final String _tmpPlaceUuid;
            _tmpPlaceUuid = _cursor.getString(_cursorIndexOfPlaceUuid);
            final int _tmpMinutesRemaining;
            _tmpMinutesRemaining = _cursor.getInt(_cursorIndexOfMinutesRemaining);
            final boolean _tmpIsAccepting;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAccepting);
            _tmpIsAccepting = _tmp != 0;
            final String _tmpThrottleReason;
            _tmpThrottleReason = _cursor.getString(_cursorIndexOfThrottleReason);
            final ThrottleReason _tmpThrottleReason_1;
            _tmpThrottleReason_1 = __datastoreConverter.parseThrottleReason(_tmpThrottleReason);
            _result = new ThrottleStatusEntity(_tmpPlaceUuid,_tmpMinutesRemaining,_tmpIsAccepting,_tmpThrottleReason_1);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Later re-runs reuse the bound query, so it must outlive this method; it goes back to the
        // pool only when the callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public io.reactivex.Observable<ThrottleStatusEntity> findThrottleStatus(final String placeUuid) {
    // Uses the same per-call query and binding as observeThrottleStatus, and the bound statement
    // is reused across every re-run of the callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM throttle_status WHERE place_uuid = ?", 1);
    int _argIndex = 1;
    if (placeUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placeUuid);
    }
    // Emits a result on subscription and again after each invalidation of throttle_status; false
    // means the query is not wrapped in a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"throttle_status"}, new Callable<ThrottleStatusEntity>() {
      @Override
      public ThrottleStatusEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPlaceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "place_uuid");
          final int _cursorIndexOfMinutesRemaining = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_remaining");
          final int _cursorIndexOfIsAccepting = CursorUtil.getColumnIndexOrThrow(_cursor, "is_accepting");
          final int _cursorIndexOfThrottleReason = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_reason");
          final ThrottleStatusEntity _result;
          // Uses the same first-row mapping as the LiveData path: a nonzero is_accepting becomes
          // true, and an empty cursor gives null.
          if(_cursor.moveToFirst()) {
            final String _tmpPlaceUuid;
            _tmpPlaceUuid = _cursor.getString(_cursorIndexOfPlaceUuid);
            final int _tmpMinutesRemaining;
            _tmpMinutesRemaining = _cursor.getInt(_cursorIndexOfMinutesRemaining);
            final boolean _tmpIsAccepting;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAccepting);
            _tmpIsAccepting = _tmp != 0;
            final String _tmpThrottleReason;
            _tmpThrottleReason = _cursor.getString(_cursorIndexOfThrottleReason);
            final ThrottleReason _tmpThrottleReason_1;
            _tmpThrottleReason_1 = __datastoreConverter.parseThrottleReason(_tmpThrottleReason);
            _result = new ThrottleStatusEntity(_tmpPlaceUuid,_tmpMinutesRemaining,_tmpIsAccepting,_tmpThrottleReason_1);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public io.reactivex.Single<ThrottleStatusEntity> streamThrottleStatus(final String placeUuid) {
    // Bound once here, so every subscription to the Single runs the query again with this same
    // binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM throttle_status WHERE place_uuid = ?", 1);
    int _argIndex = 1;
    if (placeUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placeUuid);
    }
    // Unlike the other two reads, no table names are given, so the Single does not react to later
    // changes in throttle_status.
    return RxRoom.createSingle(new Callable<ThrottleStatusEntity>() {
      @Override
      public ThrottleStatusEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPlaceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "place_uuid");
          final int _cursorIndexOfMinutesRemaining = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_remaining");
          final int _cursorIndexOfIsAccepting = CursorUtil.getColumnIndexOrThrow(_cursor, "is_accepting");
          final int _cursorIndexOfThrottleReason = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_reason");
          final ThrottleStatusEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpPlaceUuid;
            _tmpPlaceUuid = _cursor.getString(_cursorIndexOfPlaceUuid);
            final int _tmpMinutesRemaining;
            _tmpMinutesRemaining = _cursor.getInt(_cursorIndexOfMinutesRemaining);
            final boolean _tmpIsAccepting;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAccepting);
            _tmpIsAccepting = _tmp != 0;
            final String _tmpThrottleReason;
            _tmpThrottleReason = _cursor.getString(_cursorIndexOfThrottleReason);
            final ThrottleReason _tmpThrottleReason_1;
            _tmpThrottleReason_1 = __datastoreConverter.parseThrottleReason(_tmpThrottleReason);
            _result = new ThrottleStatusEntity(_tmpPlaceUuid,_tmpMinutesRemaining,_tmpIsAccepting,_tmpThrottleReason_1);
          } else {
            _result = null;
          }
          // The single must emit a value, so an empty result is an error
          if(_result == null) {
            // The message includes the SQL text; with a null placeUuid this path is always taken.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only on finalization, because any later subscription reuses the same statement.
        _statement.release();
      }
    });
  }
}
