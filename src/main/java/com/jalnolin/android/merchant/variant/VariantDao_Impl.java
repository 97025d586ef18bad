/*
 * Stores and reads VariantEntity rows in the `variant` table, matched by variant_name, each row
 * holding a boolean, an optional string and an optional integer. Writes run synchronously inside
 * their own transaction: inserts go through an adapter that skips conflicting rows, updates
 * through one keyed on the name, and clear through a reused DELETE statement. getVariant instead
 * returns an RxJava Observable that RxRoom re-queries whenever the table changes. Every write
 * first asserts that no suspending transaction is active on the calling thread.
 */
package com.jalnolin.android.merchant.variant;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

/* Room-backed implementation of VariantDao over the `variant` table. */
public final class VariantDao_Impl extends VariantDao {
    /**
     * The same name is bound to SET and WHERE, so updates never rename a row. A null name matches
     * no row because `= NULL` is never true in SQL.
     */
    private final RoomDatabase database;
    /**
     * Binds name, boolean, string and int in column order, with null values bound as SQL NULL.
     */
    private final EntityInsertionAdapter<VariantEntity> insertionAdapter;
    /**
     * Binds the four SET values and then the name again as the WHERE key, five parameters in all.
     */
    private final EntityDeletionOrUpdateAdapter<VariantEntity> updateAdapter;
    /**
     * A single compiled DELETE that clear() acquires and releases on each call.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public VariantDao_Impl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<VariantEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, VariantEntity variant) {
                if (variant.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, variant.getName());
                }
                // Stored as an integer, 1 for true and 0 for false. getVariant reads any non-zero
                // value back as true.
                statement.bindLong(2, variant.getBoolValue() ? 1L : 0L);
                if (variant.getStrValue() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, variant.getStrValue());
                }
                if (variant.getIntValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, variant.getIntValue().intValue());
                }
            }

            @Override
            public String createQuery() {
                // A row that breaks a uniqueness constraint is skipped and keeps its old values,
                // so changes to an existing row must go through the update methods.
                return "INSERT OR IGNORE INTO `variant` (`variant_name`,`variant_boolean_value`,`variant_string_value`,`variant_int_value`) VALUES (?,?,?,?)";
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<VariantEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, VariantEntity variant) {
                if (variant.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, variant.getName());
                }
                statement.bindLong(2, variant.getBoolValue() ? 1L : 0L);
                if (variant.getStrValue() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, variant.getStrValue());
                }
                if (variant.getIntValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, variant.getIntValue().intValue());
                }
                // WHERE clause key
                if (variant.getName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, variant.getName());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT: a constraint violation throws out of this statement.
                // setTransactionSuccessful is then skipped, so the surrounding transaction rolls
                // back.
                return "UPDATE OR ABORT `variant` SET `variant_name` = ?,`variant_boolean_value` = ?,`variant_string_value` = ?,`variant_int_value` = ? WHERE `variant_name` = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row is removed.
                return "DELETE FROM variant";
            }
        };
    }

    @Override
    public void clear() {
        // Throws before any statement is acquired if a suspending transaction is active.
        database.assertNotSuspendingTransaction();
        // The statement is taken before the try, so release(statement) in the finally always gets it
        // back, even when the delete throws.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            // setTransactionSuccessful() is reached only when the delete finished without throwing;
            // endTransaction() runs on every path.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(statement);
        }
    }

    @Override
    public io.reactivex.Observable<VariantEntity> getVariant(String variant) {
        // A null argument binds NULL, which `variant_name = ?` never matches, so the callable
        // returns null.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM variant WHERE variant_name = ?", 1);
        if (variant == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, variant);
        }
        // The observed table list makes RxRoom run the callable again after each change to
        // `variant` made through this database.
        return RxRoom.createObservable(database, false, new String[]{"variant"}, new Callable<VariantEntity>() {
            @Override
            public VariantEntity call() throws Exception {
                VariantEntity result = null;
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Columns are found by name, so the SELECT * column order does not matter, and
                    // a missing column throws.
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "variant_name");
                    int booleanValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "variant_boolean_value");
                    int stringValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "variant_string_value");
                    int intValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "variant_int_value");
                    // Only the first row is read. With no matching row the result stays null.
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(nameIndex);
                        boolean booleanValue = cursor.getInt(booleanValueIndex) != 0;
                        String stringValue = cursor.getString(stringValueIndex);
                        // The isNull check keeps a stored NULL from being read as 0.
                        Integer intValue = cursor.isNull(intValueIndex) ? null : Integer.valueOf(cursor.getInt(intValueIndex));
                        result = new VariantEntity(name, booleanValue, stringValue, intValue);
                    }
                } finally {
                    // The cursor is closed even when reading a column throws.
                    cursor.close();
                }
                return result;
            }

            @Override
            protected void finalize() {
                // Runs only when the callable is garbage-collected, so the bound query is kept for
                // as long as the callable is reachable.
                query.release();
            }
        });
    }

    @Override
    public List<Long> insertVariants(List<VariantEntity> variants) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The ids are returned only after setTransactionSuccessful(). If the insert throws,
            // endTransaction() still runs and nothing is returned.
            List<Long> ids = insertionAdapter.insertAndReturnIdsList(variants);
            database.setTransactionSuccessful();
            return ids;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateVariant(VariantEntity variant) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int total = 0;
            // handle returns the number of rows changed, which is 0 when no row has this name.
            total += updateAdapter.handle(variant);
            database.setTransactionSuccessful();
            return total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateVariants(List<VariantEntity> variants) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int total = 0;
            // Sums the rows changed across all entities. An empty list gives 0, and an entity
            // whose name has no row adds 0.
            total += updateAdapter.handleMultiple(variants);
            database.setTransactionSuccessful();
            return total;
        } finally {
            database.endTransaction();
        }
    }
}
