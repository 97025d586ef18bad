/*
 * Keeps one sync timestamp per delegate id in the sync_delegate_timestamp table and exposes it as
 * LiveData. insert writes with INSERT OR REPLACE, so a conflicting row is replaced.
 * getByDelegateId's LiveData re-runs its query when that table is invalidated, so observers see a
 * newly inserted timestamp without asking again.
 */
package com.jalnolin.android.merchant.datastore;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class RoomSyncTimestampDao implements SyncDelegateTimestampDao {
  private final RoomDatabase __database;

  /**
   * Binds delegate id then timestamp. Under OR REPLACE, a row conflicting on a key is deleted and
   * the new row is written in its place, rather than failing.
   */
  private final EntityInsertionAdapter<SyncDelegateTimestamp> __insertionAdapterOfSyncDelegateTimestamp;

  public RoomSyncTimestampDao(final RoomDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfSyncDelegateTimestamp = new EntityInsertionAdapter<SyncDelegateTimestamp>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement stmt, final SyncDelegateTimestamp value) {
        if (value.getDelegateId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDelegateId());
        }
        // The timestamp is bound without a null check, so every SyncDelegateTimestamp must carry a
        // value.
        stmt.bindLong(2, value.getSyncTimestamp());
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sync_delegate_timestamp` (`delegate_id`,`sync_timestamp`) VALUES (?,?)";
      }
    };
  }

  /**
   * Blocking write in its own transaction that returns the SQLite row id of the written row; it
   * throws if called inside a suspending transaction.
   */
  @Override
  public long insert(final SyncDelegateTimestamp timestamp) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      final long _result = __insertionAdapterOfSyncDelegateTimestamp.insertAndReturnId(timestamp);
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public LiveData<SyncDelegateTimestamp> getByDelegateId(final String delegateId) {
    final String _sql = "SELECT * FROM sync_delegate_timestamp WHERE delegate_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null delegateId is bound as NULL. In SQL "delegate_id = NULL" matches no row, so the
    // LiveData then holds null.
    if (delegateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, delegateId);
    }
    // The LiveData watches only sync_delegate_timestamp and re-runs the callable when that table
    // changes while the LiveData is observed; false means the query runs outside a transaction.
    return __database.getInvalidationTracker().createLiveData(new String[]{"sync_delegate_timestamp"}, false, new Callable<SyncDelegateTimestamp>() {
      @Override
      public SyncDelegateTimestamp call() throws Exception {
        final Cursor _cursor = DBUtil.query(__database, _statement, false, null);
        try {
          final int _cursorIndexOfDelegateId = CursorUtil.getColumnIndexOrThrow(_cursor, "delegate_id");
          final int _cursorIndexOfSyncTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_timestamp");
          final SyncDelegateTimestamp _result;
          // Only the first matching row is read; with no match the result is null.
          if(_cursor.moveToFirst()) {
            final String _tmpDelegateId;
            _tmpDelegateId = _cursor.getString(_cursorIndexOfDelegateId);
            final long _tmpSyncTimestamp;
            _tmpSyncTimestamp = _cursor.getLong(_cursorIndexOfSyncTimestamp);
            _result = new SyncDelegateTimestamp(_tmpDelegateId,_tmpSyncTimestamp);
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
}
