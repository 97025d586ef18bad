/*
 * Stores and reads completed jobs in the `completed_jobs` table of a Room database. The
 * constructor builds two reusable statements on the shared database: an upsert used by setJobs and
 * a delete-all used by clearJobs, and each write runs in its own transaction. fetchCompletedJobs
 * binds a creation-time range once. It returns an Observable that reruns the query whenever Room
 * reports a change to `completed_jobs`, mapping each row back into a CompletedJobEntity.
 */
package com.jalnolin.android.merchant.completed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CompletedJobDaoImpl implements CompletedJobsRepository {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<CompletedJobEntity> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public CompletedJobDaoImpl(final RoomDatabase _db) {
    this.database = _db;
    // With INSERT OR REPLACE, a job whose key collides with a stored row overwrites that row
    // instead of raising a constraint error.
    this.insertionAdapter = new EntityInsertionAdapter<CompletedJobEntity>(_db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `completed_jobs` (`_id`,`uuid`,`create_at`,`order_object`,`pricing_line_items`,`name`,`cancelled_by`,`state`,`fulfillment_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CompletedJobEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCreatedAt());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrder());
        }
        if (value.getPricingLineItems() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPricingLineItems());
        }
        if (value.getCustomerName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomerName());
        }
        if (value.getCancelledBy() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCancelledBy());
        }
        if (value.getState() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getState());
        }
        if (value.getFulfillmentType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFulfillmentType());
        }
      }
    };
    // One compiled DELETE is shared across calls, and clearJobs borrows it with acquire and
    // returns it with release.
    this.deleteAllStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM completed_jobs";
        return _query;
      }
    };
  }

  @Override
  public void clearJobs() {
    // Room throws here if the caller is inside a suspending transaction, where this blocking write
    // is not allowed.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement is released after the transaction ends, even on failure, so the shared
      // DELETE is available to the next call.
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void setJobs(List<CompletedJobEntity> jobsList) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // An exception from the adapter skips the setTransactionSuccessful() call and goes straight to
    // the finally block.
    try {
      insertionAdapter.insert(jobsList);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public io.reactivex.Observable<List<CompletedJobEntity>> fetchCompletedJobs(String start, String end) {
    // BETWEEN includes both bounds, and DESC puts the newest creation time first. If start and end
    // are equal, only rows with exactly that create_at match.
    final String _sql = "SELECT * FROM completed_jobs WHERE create_at BETWEEN ? AND ? ORDER BY create_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null bound is bound as SQL NULL, and BETWEEN against NULL matches no row, so the emitted
    // list is empty.
    if (start == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, start);
    }
    _argIndex = 2;
    if (end == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, end);
    }
    // Naming the table makes RxRoom re-emit whenever `completed_jobs` is invalidated, for example
    // by setJobs or clearJobs. The false means the query does not run inside a transaction.
    return RxRoom.createObservable(database, false, new String[]{"completed_jobs"}, new Callable<List<CompletedJobEntity>>() {
      @Override
      public List<CompletedJobEntity> call() throws Exception {
        // Each emission opens a new cursor over the same bound statement, and finally closes it
        // even if mapping a row throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once per emission rather than once per row, and
          // a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfOrderObject = CursorUtil.getColumnIndexOrThrow(_cursor, "order_object");
          final int _cursorIndexOfPricingLineItems = CursorUtil.getColumnIndexOrThrow(_cursor, "pricing_line_items");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCancelledBy = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_by");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfFulfillmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "fulfillment_type");
          final List<CompletedJobEntity> _result = new ArrayList<CompletedJobEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CompletedJobEntity _item;
            final Integer _tmpId;
            // The id and create_at columns are checked with isNull because getInt and getLong
            // return 0 for NULL, which a real zero would look like. String columns come back as
            // null directly.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final Long _tmpCreateAt;
            if (_cursor.isNull(_cursorIndexOfCreateAt)) {
              _tmpCreateAt = null;
            } else {
              _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
            }
            final String _tmpOrderObject;
            _tmpOrderObject = _cursor.getString(_cursorIndexOfOrderObject);
            final String _tmpPricingLineItems;
            _tmpPricingLineItems = _cursor.getString(_cursorIndexOfPricingLineItems);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCancelledBy;
            _tmpCancelledBy = _cursor.getString(_cursorIndexOfCancelledBy);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            final String _tmpFulfillmentType;
            _tmpFulfillmentType = _cursor.getString(_cursorIndexOfFulfillmentType);
            _item = new CompletedJobEntity(_tmpId,_tmpUuid,_tmpCreateAt,_tmpOrderObject,_tmpPricingLineItems,_tmpName,_tmpCancelledBy,_tmpState,_tmpFulfillmentType);
            _result.add(_item);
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
