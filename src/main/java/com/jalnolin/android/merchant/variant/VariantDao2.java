package com.jalnolin.android.merchant.variant;

import android.database.Cursor;

import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.j_2;
import androidx.room.m;
import androidx.room.o;
import androidx.room.r;

import c.p.a.f_2;

import java.util.List;
import java.util.concurrent.Callable;

/* Room-backed implementation of VariantDao over the `variant` table. */
public final class VariantDao2 extends VariantDao {
    /**
     * The same name is bound to SET and WHERE, so updates never rename a row. A null name matches
     * no row because `= NULL` is never true in SQL.
     */
    private final j_2 database;
    private final c_2<VariantEntity> insertionAdapter;
    private final b_2<VariantEntity> updateAdapter;
    private final r deleteAllStatement;

    public VariantDao2(j_2 database) {
        this.database = database;
        insertionAdapter = new c_2<VariantEntity>(database) {
            @Override
            public void g(f_2 statement, VariantEntity variant) {
                if (variant.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, variant.getName());
                }
                statement.bindLong(2, variant.getBooleanValue() ? 1L : 0L);
                if (variant.getStringValue() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, variant.getStringValue());
                }
                if (variant.getIntValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, variant.getIntValue().intValue());
                }
            }

            @Override
            public String d() {
                // A row that breaks a uniqueness constraint is skipped and keeps its old values,
                // so changes to an existing row must go through the update methods.
                return "INSERT OR IGNORE INTO `variant` (`variant_name`,`variant_boolean_value`,`variant_string_value`,`variant_int_value`) VALUES (?,?,?,?)";
            }
        };
        updateAdapter = new b_2<VariantEntity>(database) {
            @Override
            public void g(f_2 statement, VariantEntity variant) {
                if (variant.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, variant.getName());
                }
                statement.bindLong(2, variant.getBooleanValue() ? 1L : 0L);
                if (variant.getStringValue() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, variant.getStringValue());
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
            public String d() {
                return "UPDATE OR ABORT `variant` SET `variant_name` = ?,`variant_boolean_value` = ?,`variant_string_value` = ?,`variant_int_value` = ? WHERE `variant_name` = ?";
            }
        };
        deleteAllStatement = new r(database) {
            @Override
            public String d() {
                return "DELETE FROM variant";
            }
        };
    }

    @Override
    public void clear() {
        database.b();
        // The statement is taken before the try, so f(statement) in the finally always gets it
        // back, even when the delete throws.
        f_2 statement = deleteAllStatement.a();
        database.c();
        try {
            statement.executeUpdateDelete();
            // t() is reached only when the delete finished without throwing. g() runs on every
            // path.
            database.t();
        } finally {
            database.g();
            deleteAllStatement.f(statement);
        }
    }

    @Override
    public g.a.j_2<VariantEntity> getVariant2(String variant) {
        // A null argument binds NULL, which `variant_name = ?` never matches, so the callable
        // returns null.
        final m query = m.i("SELECT * FROM variant WHERE variant_name = ?", 1);
        if (variant == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, variant);
        }
        return o.a(database, false, new String[]{"variant"}, new Callable<VariantEntity>() {
            @Override
            public VariantEntity call() throws Exception {
                VariantEntity result = null;
                Cursor cursor = androidx.room.u.c_2.b(database, query, false, null);
                try {
                    int nameIndex = androidx.room.u.b_2.b(cursor, "variant_name");
                    int booleanValueIndex = androidx.room.u.b_2.b(cursor, "variant_boolean_value");
                    int stringValueIndex = androidx.room.u.b_2.b(cursor, "variant_string_value");
                    int intValueIndex = androidx.room.u.b_2.b(cursor, "variant_int_value");
                    // Only the first row is read. With no matching row the result stays null.
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(nameIndex);
                        boolean booleanValue = cursor.getInt(booleanValueIndex) != 0;
                        String stringValue = cursor.getString(stringValueIndex);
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
                query.s();
            }
        });
    }

    @Override
    public List<Long> insertVariants(List<VariantEntity> variants) {
        database.b();
        database.c();
        try {
            // The ids are returned only after t(). If the insert throws, g() still runs and
            // nothing is returned.
            List<Long> ids = insertionAdapter.k(variants);
            database.t();
            return ids;
        } finally {
            database.g();
        }
    }

    @Override
    public int updateVariant(VariantEntity variant) {
        database.b();
        database.c();
        try {
            int total = 0;
            total += updateAdapter.h(variant);
            database.t();
            return total;
        } finally {
            database.g();
        }
    }

    @Override
    public int updateVariants(List<VariantEntity> variants) {
        database.b();
        database.c();
        try {
            int total = 0;
            total += updateAdapter.i(variants);
            database.t();
            return total;
        } finally {
            database.g();
        }
    }
}
