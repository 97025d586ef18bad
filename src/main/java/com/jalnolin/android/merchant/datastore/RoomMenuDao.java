/*
 * Stores a restaurant-style menu of categories, products, modifier groups and modifier choices in
 * four SQLite tables through Room, and reads categories and modifier groups back. Each entity type
 * has an insertion adapter that binds its getters to positional parameters in column order.
 * Products and modifier choices also have update adapters keyed on their uuid. Four shared DELETE
 * statements empty whole tables. The insert methods are deferred Rx Singles, while the clear and
 * update methods block the caller and each run in their own transaction. List and availability
 * fields pass through one DatastoreConverter on the way in and on the way out.
 */
package com.jalnolin.android.merchant.datastore;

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

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class RoomMenuDao extends StoreMenuDao {
  /**
   * The Room database that every adapter, shared statement and query here runs against; its
   * transactions wrap each write.
   */
  private final RoomDatabase __database;

  /**
   * One converter instance serves every bind and every read, so the JSON written for list columns
   * is parsed back by the same code in getModifierGroups.
   */
  private final DatastoreConverter __datastoreConverter = new DatastoreConverter();

  /**
   * Insertion adapters, one per menu table; each binds an entity's getters to positional
   * parameters in the column order of its own createQuery.
   */
  private final EntityInsertionAdapter<CategoryEntity> __insertionAdapterOfCategoryEntity;

  private final EntityInsertionAdapter<ProductEntity> __insertionAdapterOfProductEntity;

  private final EntityInsertionAdapter<ModifierGroupEntity> __insertionAdapterOfModifierGroupEntity;

  private final EntityInsertionAdapter<ModifierChoiceEntity> __insertionAdapterOfModifierChoiceEntity;

  /**
   * Update adapters exist only for products and modifier choices; categories and modifier groups
   * can only be inserted or cleared through this class.
   */
  private final EntityDeletionOrUpdateAdapter<ProductEntity> __updateAdapterOfProductEntity;

  private final EntityDeletionOrUpdateAdapter<ModifierChoiceEntity> __updateAdapterOfModifierChoiceEntity;

  /**
   * Each DELETE statement is shared and reused across calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCategories;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProducts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteModifierGroups;

  private final SharedSQLiteStatement __preparedStmtOfDeleteModifierChoices;

  /**
   * Builds every adapter and shared statement against the given database; nothing is executed
   * until one of the methods below runs.
   */
  public RoomMenuDao(final RoomDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfCategoryEntity = new EntityInsertionAdapter<CategoryEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement stmt, final CategoryEntity value) {
        // Parameter indexes are 1-based and must follow the column list in createQuery: uuid 1,
        // name 2, priority 3, parent uuid 4. A null field is bound as SQL NULL, so all four
        // parameters are set for every row.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Category priority is a nullable Integer, bound as a long only when present;
        // getCategories reads a NULL back as null.
        if (value.getPriority() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getPriority());
        }
        if (value.getParentCategoryUuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParentCategoryUuid());
        }
      }

      @Override
      public String createQuery() {
        // OR IGNORE means a row that collides with an existing key or unique constraint leaves the
        // stored row unchanged and raises no error.
        return "INSERT OR IGNORE INTO `store_menu_category` (`category_uuid`,`category_name`,`category_priority`,`parent_category_uuid`) VALUES (?,?,?,?)";
      }
    };
    this.__insertionAdapterOfProductEntity = new EntityInsertionAdapter<ProductEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement stmt, final ProductEntity value) {
        // Thirteen parameters in the order of the column list below. The product update adapter
        // repeats this exact order, so a column added to one must be added to both at the same
        // index.
        if (value.getProductUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProductUuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        // Product priority is bound without a null check, unlike category priority, so getPriority
        // must yield a value for every product.
        stmt.bindLong(4, value.getPriority());
        if (value.getBasePriceValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBasePriceValue());
        }
        if (value.getMarkupPriceValue() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMarkupPriceValue());
        }
        if (value.getPriceUnit() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPriceUnit());
        }
        // Availability is stored in the converter's text form; if the converter returns null the
        // column is NULL.
        final String _tmp = __datastoreConverter.storeMenuAvailabilityToString(value.getAvailability());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        // Delivery tags here, and the modifier group uuids at parameter 12, are each stored as one
        // JSON text value in a single column, not as rows of another table.
        final String _tmp_1 = __datastoreConverter.toJsonString(value.getDeliveryTags());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageUrl());
        }
        if (value.getThumbnailImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getThumbnailImageUrl());
        }
        final String _tmp_2 = __datastoreConverter.toJsonString(value.getProductModifierGroupUuids());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        if (value.getCategoryUuid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCategoryUuid());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `store_menu_product` (`product_uuid`,`product_name`,`product_description`,`product_priority`,`product_base_price_value`,`product_markup_price_value`,`product_price_unit`,`product_availability`,`product_delivery_tags`,`product_image_url`,`product_thumbnail_image_url`,`product_modifier_group_uuids`,`product_category_uuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfModifierGroupEntity = new EntityInsertionAdapter<ModifierGroupEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement stmt, final ModifierGroupEntity value) {
        // Eight parameters: max and min allowed at 4 and 5 are bound unconditionally, and the
        // three uuid lists at 6 to 8 go through toJsonString, matching the three parseStringList
        // calls in getModifierGroups.
        if (value.getModifierGroupUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModifierGroupUuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        stmt.bindLong(4, value.getMaxAllowed());
        stmt.bindLong(5, value.getMinAllowed());
        final String _tmp = __datastoreConverter.toJsonString(value.getParentChoiceUuids());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1 = __datastoreConverter.toJsonString(value.getModifierChoiceUuids());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2 = __datastoreConverter.toJsonString(value.getAssociatedProductUuids());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `store_menu_modifier_group` (`modifier_group_uuid`,`modifier_group_name`,`modifier_group_description`,`modifier_group_max_allowed`,`modifier_group_min_allowed`,`parent_modifier_choice_uuids`,`modifier_choice_uuids`,`associated_product_uuids`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfModifierChoiceEntity = new EntityInsertionAdapter<ModifierChoiceEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement stmt, final ModifierChoiceEntity value) {
        // Nine parameters; availability at 7 uses the same converter as products, and priority at
        // 8 is nullable here, unlike the product priority.
        if (value.getModifierChoiceUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModifierChoiceUuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getBasePriceValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBasePriceValue());
        }
        if (value.getMarkupPriceValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMarkupPriceValue());
        }
        if (value.getPriceUnit() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPriceUnit());
        }
        final String _tmp = __datastoreConverter.storeMenuAvailabilityToString(value.getAvailability());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getPriority() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPriority());
        }
        if (value.getModifierGroupUuid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getModifierGroupUuid());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `store_menu_modifier_choice` (`modifier_choice_uuid`,`modifier_choice_name`,`modifier_choice_description`,`modifier_choice_base_price_value`,`modifier_choice_markup_price_value`,`modifier_choice_price_unit`,`modifier_choice_availability`,`modifier_choice_priority`,`modifier_choice_modifier_group_uuid`) VALUES (?,?,?,?,?,?,?,?,?)";
      }
    };
    // Binds the same 13 values as the product insert, then binds the product uuid again as
    // parameter 14 for the WHERE clause. Because the SET clause also writes product_uuid, the key
    // is rewritten to its own value.
    this.__updateAdapterOfProductEntity = new EntityDeletionOrUpdateAdapter<ProductEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement stmt, final ProductEntity value) {
        if (value.getProductUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProductUuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        stmt.bindLong(4, value.getPriority());
        if (value.getBasePriceValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBasePriceValue());
        }
        if (value.getMarkupPriceValue() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMarkupPriceValue());
        }
        if (value.getPriceUnit() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPriceUnit());
        }
        final String _tmp = __datastoreConverter.storeMenuAvailabilityToString(value.getAvailability());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        final String _tmp_1 = __datastoreConverter.toJsonString(value.getDeliveryTags());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageUrl());
        }
        if (value.getThumbnailImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getThumbnailImageUrl());
        }
        final String _tmp_2 = __datastoreConverter.toJsonString(value.getProductModifierGroupUuids());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        if (value.getCategoryUuid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCategoryUuid());
        }
        // Key for the WHERE clause
        if (value.getProductUuid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProductUuid());
        }
      }

      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation stops this statement, undoes its changes and
        // surfaces as an exception. A uuid with no matching row updates nothing and raises no
        // error.
        return "UPDATE OR ABORT `store_menu_product` SET `product_uuid` = ?,`product_name` = ?,`product_description` = ?,`product_priority` = ?,`product_base_price_value` = ?,`product_markup_price_value` = ?,`product_price_unit` = ?,`product_availability` = ?,`product_delivery_tags` = ?,`product_image_url` = ?,`product_thumbnail_image_url` = ?,`product_modifier_group_uuids` = ?,`product_category_uuid` = ? WHERE `product_uuid` = ?";
      }
    };
    // Same layout as the modifier choice insert, with the choice uuid bound a second time at
    // parameter 10 for the WHERE clause.
    this.__updateAdapterOfModifierChoiceEntity = new EntityDeletionOrUpdateAdapter<ModifierChoiceEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement stmt, final ModifierChoiceEntity value) {
        if (value.getModifierChoiceUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModifierChoiceUuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getBasePriceValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBasePriceValue());
        }
        if (value.getMarkupPriceValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMarkupPriceValue());
        }
        if (value.getPriceUnit() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPriceUnit());
        }
        final String _tmp = __datastoreConverter.storeMenuAvailabilityToString(value.getAvailability());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getPriority() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPriority());
        }
        if (value.getModifierGroupUuid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getModifierGroupUuid());
        }
        // Key for the WHERE clause
        if (value.getModifierChoiceUuid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getModifierChoiceUuid());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `store_menu_modifier_choice` SET `modifier_choice_uuid` = ?,`modifier_choice_name` = ?,`modifier_choice_description` = ?,`modifier_choice_base_price_value` = ?,`modifier_choice_markup_price_value` = ?,`modifier_choice_price_unit` = ?,`modifier_choice_availability` = ?,`modifier_choice_priority` = ?,`modifier_choice_modifier_group_uuid` = ? WHERE `modifier_choice_uuid` = ?";
      }
    };
    // None of the four DELETEs has a WHERE clause, so each one empties its table completely.
    this.__preparedStmtOfDeleteCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM store_menu_category";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteProducts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM store_menu_product";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteModifierGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM store_menu_modifier_group";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteModifierChoices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM store_menu_modifier_choice";
        return _query;
      }
    };
  }

  /**
   * Order: take the shared statement, open a transaction, run the delete, mark success, then in
   * finally end the transaction and hand the statement back. If the delete throws, success is
   * never marked, so endTransaction rolls back, and the statement is still released.
   */
  @Override
  public void clearCategoryTable() {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // throws if it is.
    __database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategories.acquire();
    __database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but the count is discarded here.
      _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteCategories.release(_stmt);
    }
  }

  /**
   * Same acquire, transaction and release pattern as clearCategoryTable, applied to the modifier
   * choice table. Nothing here enforces an order among the four clear methods; each one commits on
   * its own.
   */
  @Override
  public void clearModifierChoiceTable() {
    __database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteModifierChoices.acquire();
    __database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteModifierChoices.release(_stmt);
    }
  }

  @Override
  public void clearModifierGroupTable() {
    __database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteModifierGroups.acquire();
    __database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteModifierGroups.release(_stmt);
    }
  }

  /**
   * Clears products the same way; clearing products does not touch the category or modifier
   * tables.
   */
  @Override
  public void clearProductTable() {
    __database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProducts.acquire();
    __database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteProducts.release(_stmt);
    }
  }

  /**
   * Rows come back in ascending category_priority. SQLite sorts NULL before any number, so
   * priorities null, 1 and 5 come out as null, 1, 5. Equal priorities have no defined order
   * between them.
   */
  @Override
  public Single<List<CategoryEntity>> getCategories() {
    final String _sql = "SELECT * FROM store_menu_category ORDER BY category_priority";
    // The query has no arguments, hence 0 parameter slots. The statement is released only in the
    // callable's finalize, so it stays usable for every subscription of the returned Single.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom.createSingle runs the query each time the Single is subscribed, not when
    // getCategories is called.
    return RxRoom.createSingle(new Callable<List<CategoryEntity>>() {
      @Override
      public List<CategoryEntity> call() throws Exception {
        // false means the cursor is not copied into memory first; null means no cancellation
        // signal is passed.
        final Cursor _cursor = DBUtil.query(__database, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, so the column order of SELECT *
          // does not matter; a missing column throws here.
          final int _cursorIndexOfCategoryUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "category_uuid");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          final int _cursorIndexOfCategoryPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "category_priority");
          final int _cursorIndexOfParentCategoryUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_category_uuid");
          // The list is sized to the row count; an empty table yields an empty list, never null.
          final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CategoryEntity _item;
            final String _tmpCategoryUuid;
            _tmpCategoryUuid = _cursor.getString(_cursorIndexOfCategoryUuid);
            final String _tmpCategoryName;
            _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            final Integer _tmpCategoryPriority;
            // isNull is tested first so that a NULL priority stays null in the entity instead of
            // being read as a number.
            if (_cursor.isNull(_cursorIndexOfCategoryPriority)) {
              _tmpCategoryPriority = null;
            } else {
              _tmpCategoryPriority = _cursor.getInt(_cursorIndexOfCategoryPriority);
            }
            final String _tmpParentCategoryUuid;
            _tmpParentCategoryUuid = _cursor.getString(_cursorIndexOfParentCategoryUuid);
            _item = new CategoryEntity(_tmpCategoryUuid,_tmpCategoryName,_tmpCategoryPriority,_tmpParentCategoryUuid);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so it is freed even when mapping a row throws.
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
  public Single<List<ModifierGroupEntity>> getModifierGroups() {
    // Sorted by name under SQLite's default binary collation, so uppercase sorts before lowercase:
    // "Zest" comes before "add-ons".
    final String _sql = "SELECT * FROM store_menu_modifier_group ORDER BY modifier_group_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<ModifierGroupEntity>>() {
      @Override
      public List<ModifierGroupEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__database, _statement, false, null);
        try {
          final int _cursorIndexOfModifierGroupUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "modifier_group_uuid");
          final int _cursorIndexOfModifierGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifier_group_name");
          final int _cursorIndexOfModifierGroupDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "modifier_group_description");
          final int _cursorIndexOfModifierGroupMaxAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "modifier_group_max_allowed");
          final int _cursorIndexOfModifierGroupMinAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "modifier_group_min_allowed");
          final int _cursorIndexOfParentModifierChoiceUuids = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_modifier_choice_uuids");
          final int _cursorIndexOfModifierChoiceUuids = CursorUtil.getColumnIndexOrThrow(_cursor, "modifier_choice_uuids");
          final int _cursorIndexOfAssociatedProductUuids = CursorUtil.getColumnIndexOrThrow(_cursor, "associated_product_uuids");
          final List<ModifierGroupEntity> _result = new ArrayList<ModifierGroupEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ModifierGroupEntity _item;
            final String _tmpModifierGroupUuid;
            _tmpModifierGroupUuid = _cursor.getString(_cursorIndexOfModifierGroupUuid);
            final String _tmpModifierGroupName;
            _tmpModifierGroupName = _cursor.getString(_cursorIndexOfModifierGroupName);
            final String _tmpModifierGroupDescription;
            _tmpModifierGroupDescription = _cursor.getString(_cursorIndexOfModifierGroupDescription);
            final int _tmpModifierGroupMaxAllowed;
            // Max and min allowed are read as plain ints with no null check, mirroring the
            // unconditional binds in the modifier group insert adapter.
            _tmpModifierGroupMaxAllowed = _cursor.getInt(_cursorIndexOfModifierGroupMaxAllowed);
            final int _tmpModifierGroupMinAllowed;
            _tmpModifierGroupMinAllowed = _cursor.getInt(_cursorIndexOfModifierGroupMinAllowed);
            final List<String> _tmpParentModifierChoiceUuids;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfParentModifierChoiceUuids);
            // The three list columns are parsed back with the same converter that wrote them
            // through toJsonString.
            _tmpParentModifierChoiceUuids = __datastoreConverter.parseStringList(_tmp);
            final List<String> _tmpModifierChoiceUuids;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfModifierChoiceUuids);
            _tmpModifierChoiceUuids = __datastoreConverter.parseStringList(_tmp_1);
            final List<String> _tmpAssociatedProductUuids;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfAssociatedProductUuids);
            _tmpAssociatedProductUuids = __datastoreConverter.parseStringList(_tmp_2);
            _item = new ModifierGroupEntity(_tmpModifierGroupUuid,_tmpModifierGroupName,_tmpModifierGroupDescription,_tmpModifierGroupMaxAllowed,_tmpModifierGroupMinAllowed,_tmpParentModifierChoiceUuids,_tmpModifierChoiceUuids,_tmpAssociatedProductUuids);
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

  /**
   * Single.fromCallable defers the insert until subscription and repeats it on each subscription.
   * Unlike the blocking methods, this one makes no assertNotSuspendingTransaction check.
   */
  @Override
  public Single<List<Long>> insertCategories(final List<CategoryEntity> categories) {
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __database.beginTransaction();
        try {
          // All categories go in one transaction, so an exception on any row rolls back every row.
          // The returned list holds one row id per input, in order, and a row skipped by OR IGNORE
          // is reported as -1.
          final List<Long> _result = __insertionAdapterOfCategoryEntity.insertAndReturnIdsList(categories);
          __database.setTransactionSuccessful();
          return _result;
        } finally {
          __database.endTransaction();
        }
      }
    });
  }

  /**
   * Same pattern as insertCategories, for modifier choices. An empty input list commits an empty
   * transaction and emits an empty id list.
   */
  @Override
  public Single<List<Long>> insertModifierChoices(final List<ModifierChoiceEntity> modifierChoices) {
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __database.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfModifierChoiceEntity.insertAndReturnIdsList(modifierChoices);
          __database.setTransactionSuccessful();
          return _result;
        } finally {
          __database.endTransaction();
        }
      }
    });
  }

  /**
   * Same single-transaction insert for modifier groups; the three uuid lists are serialized by the
   * converter during binding.
   */
  @Override
  public Single<List<Long>> insertModifierGroups(final List<ModifierGroupEntity> modifierGroups) {
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __database.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfModifierGroupEntity.insertAndReturnIdsList(modifierGroups);
          __database.setTransactionSuccessful();
          return _result;
        } finally {
          __database.endTransaction();
        }
      }
    });
  }

  /**
   * Same single-transaction insert for products; a duplicate product uuid is ignored rather than
   * overwriting the stored row, so changed products go through updateProduct instead.
   */
  @Override
  public Single<List<Long>> insertProducts(final List<ProductEntity> products) {
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __database.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfProductEntity.insertAndReturnIdsList(products);
          __database.setTransactionSuccessful();
          return _result;
        } finally {
          __database.endTransaction();
        }
      }
    });
  }

  /**
   * Blocking update in its own transaction. handle returns the number of rows changed, but that
   * count is dropped here, so a caller cannot tell whether the uuid matched any row.
   */
  @Override
  public void updateModifierChoice(final ModifierChoiceEntity modifierChoice) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      __updateAdapterOfModifierChoiceEntity.handle(modifierChoice);
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
    }
  }

  /**
   * Same as updateModifierChoice for products. An OR ABORT constraint failure propagates as an
   * exception, and the transaction rolls back because success was never marked.
   */
  @Override
  public void updateProduct(final ProductEntity product) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      __updateAdapterOfProductEntity.handle(product);
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
    }
  }
}
