/*
 * Builds and checks the SQLite schema behind AppDatabase, and hands out its data-access objects.
 * createOpenHelper wraps a RoomOpenHelper delegate. On a new file the delegate creates the eight
 * tables and their indexes, and for a destructive migration it drops them. It can also compare
 * each table with an expected TableInfo to decide whether the file matches. Each DAO getter builds
 * one instance bound to this database the first time it is asked for, then caches it in a volatile
 * field. When the database opens, the callback stores it and starts the invalidation tracker,
 * which watches the same eight tables that clearAllTables empties.
 */
package com.jalnolin.android.merchant.datastore;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import com.jalnolin.android.merchant.completed.CompletedJobDaoImpl;
import com.jalnolin.android.merchant.completed.CompletedJobsRepository;
import com.jalnolin.android.merchant.variant.VariantDao;
import com.jalnolin.android.merchant.variant.VariantDao_Impl;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each of the five DAO fields starts null and is set at most once by its getter. volatile
     * makes a DAO published inside the lock visible, fully built, to threads that read it on the
     * unlocked fast path.
     */
    private volatile CompletedJobsRepository completedJobDao;

    private volatile StoreMenuDao storeMenuDao;

    private volatile SyncDelegateTimestampDao syncDelegateTimestampDao;

    private volatile ThrottleStatusDao throttleStatusDao;

    private volatile VariantDao variantDao;

    /**
     * Nothing is built here; DAOs and the open helper are created later, on demand.
     */
    public AppDatabase_Impl() {
    }

    /**
     * Double-checked lazy init. The unlocked read returns a cached DAO with no locking, and the
     * second null check inside synchronized(this) stops two racing first callers from building two
     * instances. The field is typed CompletedJobsRepository but holds a CompletedJobDaoImpl
     * constructed with this database.
     */
    @Override
    public CompletedJobsRepository getCompletedJobDao() {
        if (completedJobDao != null) {
            return completedJobDao;
        }

        // All five getters lock on the database object itself, so building one DAO briefly blocks
        // first calls to the others, and anything else that synchronizes on this database.
        synchronized (this) {
            if (completedJobDao == null) {
                completedJobDao = new CompletedJobDaoImpl(this);
            }

            return completedJobDao;
        }
    }

    /**
     * Same double-checked pattern: a RoomMenuDao constructed with this database is built once and
     * shared by every caller of this getter.
     */
    @Override
    public StoreMenuDao getStoreMenuDao() {
        if (storeMenuDao != null) {
            return storeMenuDao;
        }

        synchronized (this) {
            if (storeMenuDao == null) {
                storeMenuDao = new RoomMenuDao(this);
            }

            return storeMenuDao;
        }
    }

    /**
     * Same pattern, returning one shared RoomSyncTimestampDao for this database.
     */
    @Override
    public SyncDelegateTimestampDao getSyncDelegateDao() {
        if (syncDelegateTimestampDao != null) {
            return syncDelegateTimestampDao;
        }

        synchronized (this) {
            if (syncDelegateTimestampDao == null) {
                syncDelegateTimestampDao = new RoomSyncTimestampDao(this);
            }

            return syncDelegateTimestampDao;
        }
    }

    /**
     * Same pattern, returning one shared ThrottleStatusDao_Impl for this database.
     */
    @Override
    public ThrottleStatusDao getThrottleStatusDao() {
        if (throttleStatusDao != null) {
            return throttleStatusDao;
        }

        synchronized (this) {
            if (throttleStatusDao == null) {
                throttleStatusDao = new ThrottleStatusDao_Impl(this);
            }

            return throttleStatusDao;
        }
    }

    /**
     * Same pattern, returning one shared VariantDao_Impl for this database.
     */
    @Override
    public VariantDao getVariantDao() {
        if (variantDao != null) {
            return variantDao;
        }

        synchronized(this) {
            if (variantDao == null) {
                variantDao = new VariantDao_Impl(this);
            }

            return variantDao;
        }
    }

    /**
     * Wraps the schema logic below, a RoomOpenHelper callback, in a SupportSQLiteOpenHelper
     * configuration and hands it to the factory from the DatabaseConfiguration. Whatever SQLite
     * driver that factory supplies ends up calling back into this delegate.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // The delegate carries schema version 13. The two strings after it are the identity hash
        // and legacy hash, which RoomOpenHelper compares with the value stored in
        // room_master_table to tell whether the file on disk matches this schema.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {

            // Runs on a brand-new database file. IF NOT EXISTS keeps each statement harmless if
            // the object already exists, and the master-table row written last records the schema
            // identity for later opens.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // _id is a nullable INTEGER PRIMARY KEY, which SQLite treats as an alias for the
                // rowid, so inserting a row with a null _id gets the next free number. uuid is the
                // separate NOT NULL identifier.
                db.execSQL("CREATE TABLE IF NOT EXISTS `completed_jobs` (`_id` INTEGER, `uuid` TEXT NOT NULL, `create_at` INTEGER, `order_object` TEXT, `pricing_line_items` TEXT, `name` TEXT, `cancelled_by` TEXT, `state` TEXT, `fulfillment_type` TEXT, PRIMARY KEY(`_id`))");
                // Because this index is unique, inserting a second row with an existing uuid
                // violates the constraint; how that is settled depends on the conflict clause of
                // the inserting statement.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_completed_jobs_uuid` ON `completed_jobs` (`uuid`)");
                // One row per delegate_id: writing a timestamp for the same delegate again targets
                // the same primary key rather than adding a row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `sync_delegate_timestamp` (`delegate_id` TEXT NOT NULL, `sync_timestamp` INTEGER NOT NULL, PRIMARY KEY(`delegate_id`))");
                // is_accepting is stored as INTEGER because SQLite has no boolean type, so true
                // and false arrive as 1 and 0.
                db.execSQL("CREATE TABLE IF NOT EXISTS `throttle_status` (`place_uuid` TEXT NOT NULL, `minutes_remaining` INTEGER NOT NULL, `is_accepting` INTEGER NOT NULL, `throttle_reason` TEXT NOT NULL, PRIMARY KEY(`place_uuid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `variant` (`variant_name` TEXT NOT NULL, `variant_boolean_value` INTEGER NOT NULL, `variant_string_value` TEXT, `variant_int_value` INTEGER, PRIMARY KEY(`variant_name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `store_menu_category` (`category_uuid` TEXT NOT NULL, `category_name` TEXT NOT NULL, `category_priority` INTEGER, `parent_category_uuid` TEXT, PRIMARY KEY(`category_uuid`))");
                // Products point at their category only through product_category_uuid. No FOREIGN
                // KEY is declared, so deleting a category row leaves its products in place.
                db.execSQL("CREATE TABLE IF NOT EXISTS `store_menu_product` (`product_uuid` TEXT NOT NULL, `product_name` TEXT NOT NULL, `product_description` TEXT, `product_priority` INTEGER NOT NULL, `product_base_price_value` TEXT NOT NULL, `product_markup_price_value` TEXT NOT NULL, `product_price_unit` TEXT NOT NULL, `product_availability` TEXT NOT NULL, `product_delivery_tags` TEXT, `product_image_url` TEXT, `product_thumbnail_image_url` TEXT, `product_modifier_group_uuids` TEXT, `product_category_uuid` TEXT NOT NULL, PRIMARY KEY(`product_uuid`))");
                // A plain, non-unique index, since many products share one category; it lets
                // lookups by category avoid scanning the whole table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_store_menu_product_product_category_uuid` ON `store_menu_product` (`product_category_uuid`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `store_menu_modifier_group` (`modifier_group_uuid` TEXT NOT NULL, `modifier_group_name` TEXT NOT NULL, `modifier_group_description` TEXT, `modifier_group_max_allowed` INTEGER NOT NULL, `modifier_group_min_allowed` INTEGER NOT NULL, `parent_modifier_choice_uuids` TEXT, `modifier_choice_uuids` TEXT NOT NULL, `associated_product_uuids` TEXT, PRIMARY KEY(`modifier_group_uuid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `store_menu_modifier_choice` (`modifier_choice_uuid` TEXT NOT NULL, `modifier_choice_name` TEXT NOT NULL, `modifier_choice_description` TEXT, `modifier_choice_base_price_value` TEXT NOT NULL, `modifier_choice_markup_price_value` TEXT NOT NULL, `modifier_choice_price_unit` TEXT NOT NULL, `modifier_choice_availability` TEXT NOT NULL, `modifier_choice_priority` INTEGER, `modifier_choice_modifier_group_uuid` TEXT NOT NULL, PRIMARY KEY(`modifier_choice_uuid`))");
                // Same idea for choices: a non-unique index on the owning group's uuid, because
                // one group holds many choices.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_store_menu_modifier_choice_modifier_choice_modifier_group_uuid` ON `store_menu_modifier_choice` (`modifier_choice_modifier_group_uuid`)");
                // room_master_table keeps a single row, id 42, holding the identity hash. INSERT
                // OR REPLACE overwrites that row rather than adding a second one if this runs
                // again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82dbff10525ad8f11a42f6207f4e55cc')");
            }

            // Used when opening falls back to a destructive migration. The tables go first, then
            // every registered callback hears onDestructiveMigration. DROP TABLE also removes a
            // table's indexes, so the three indexes need no statements of their own.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // The drop order does not matter, because no table declares a foreign key to
                // another.
                db.execSQL("DROP TABLE IF EXISTS `completed_jobs`");
                db.execSQL("DROP TABLE IF EXISTS `sync_delegate_timestamp`");
                db.execSQL("DROP TABLE IF EXISTS `throttle_status`");
                db.execSQL("DROP TABLE IF EXISTS `variant`");
                db.execSQL("DROP TABLE IF EXISTS `store_menu_category`");
                db.execSQL("DROP TABLE IF EXISTS `store_menu_product`");
                db.execSQL("DROP TABLE IF EXISTS `store_menu_modifier_group`");
                db.execSQL("DROP TABLE IF EXISTS `store_menu_modifier_choice`");
                // mCallbacks is null when no callbacks were registered, hence the guard. The loop
                // reads the size once and visits every callback in list order; the same shape
                // repeats in onCreate and onOpen.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            // Runs after createAllTables on a new file, so registered callbacks see the tables
            // already in place.
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stored before the tracker starts and before callbacks run, so code reached from
                // either already sees the open database.
                AppDatabase_Impl.this.mDatabase = db;
                // Starts change tracking on this connection. Without it, observers of the eight
                // tables would not be told about writes.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Builds an expected TableInfo for each table, reads the actual one with
            // TableInfo.read and compares the two. The first table that differs ends the check
            // with a failed result whose message shows both forms, so later tables are not
            // examined. A passing result comes back only when all eight match.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> _columnsCompletedJobs = new HashMap<String, TableInfo.Column>(9);
                // The Column arguments are name, SQL type, not-null flag and position in the
                // primary key (0 for none). _id is key position 1, yet its not-null flag is false,
                // because its CREATE statement has no NOT NULL and the flags must match that text.
                _columnsCompletedJobs.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsCompletedJobs.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, 1));
                _columnsCompletedJobs.put("create_at", new TableInfo.Column("create_at", "INTEGER", false, 0, null, 1));
                _columnsCompletedJobs.put("order_object", new TableInfo.Column("order_object", "TEXT", false, 0, null, 1));
                _columnsCompletedJobs.put("pricing_line_items", new TableInfo.Column("pricing_line_items", "TEXT", false, 0, null, 1));
                _columnsCompletedJobs.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsCompletedJobs.put("cancelled_by", new TableInfo.Column("cancelled_by", "TEXT", false, 0, null, 1));
                _columnsCompletedJobs.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
                _columnsCompletedJobs.put("fulfillment_type", new TableInfo.Column("fulfillment_type", "TEXT", false, 0, null, 1));
                // No foreign keys are expected, so this empty set must equal what is read back.
                // Adding a REFERENCES clause to the DDL without updating this set would fail
                // validation.
                HashSet<TableInfo.ForeignKey> _foreignKeysCompletedJobs = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesCompletedJobs = new HashSet<TableInfo.Index>(1);
                // Must match the CREATE UNIQUE INDEX above in name, uniqueness and column list;
                // true here is the unique flag.
                _indicesCompletedJobs.add(new TableInfo.Index("index_completed_jobs_uuid", true, Arrays.asList("uuid")));
                TableInfo _infoCompletedJobs = new TableInfo("completed_jobs", _columnsCompletedJobs, _foreignKeysCompletedJobs, _indicesCompletedJobs);
                // Reads columns, foreign keys and indexes from the existing file. A missing table
                // yields a TableInfo with no columns, which never equals the expected one.
                TableInfo _existingCompletedJobs = TableInfo.read(db, "completed_jobs");
                // The message names the table and its entity class, then prints Expected and
                // Found, so a mismatch report shows which column or index differs.
                if (!_infoCompletedJobs.equals(_existingCompletedJobs)) {
                    return new RoomOpenHelper.ValidationResult(false, "completed_jobs(com.jalnolin.android.merchant.completed.CompletedJobEntity).\n"
                            + " Expected:\n" + _infoCompletedJobs + "\n"
                            + " Found:\n" + _existingCompletedJobs);
                }
                HashMap<String, TableInfo.Column> _columnsSyncDelegateTimestamp = new HashMap<String, TableInfo.Column>(2);
                // delegate_id has not-null true and key position 1 because its DDL says TEXT NOT
                // NULL with PRIMARY KEY. A TEXT key, unlike _id in completed_jobs, is not a rowid
                // alias, so the NOT NULL is what the file reports.
                _columnsSyncDelegateTimestamp.put("delegate_id", new TableInfo.Column("delegate_id", "TEXT", true, 1, null, 1));
                _columnsSyncDelegateTimestamp.put("sync_timestamp", new TableInfo.Column("sync_timestamp", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSyncDelegateTimestamp = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesSyncDelegateTimestamp = new HashSet<TableInfo.Index>(0);
                TableInfo _infoSyncDelegateTimestamp = new TableInfo("sync_delegate_timestamp", _columnsSyncDelegateTimestamp, _foreignKeysSyncDelegateTimestamp, _indicesSyncDelegateTimestamp);
                TableInfo _existingSyncDelegateTimestamp = TableInfo.read(db, "sync_delegate_timestamp");
                if (!_infoSyncDelegateTimestamp.equals(_existingSyncDelegateTimestamp)) {
                    return new RoomOpenHelper.ValidationResult(false, "sync_delegate_timestamp(com.jalnolin.android.merchant.datastore.SyncDelegateTimestamp).\n"
                            + " Expected:\n" + _infoSyncDelegateTimestamp + "\n"
                            + " Found:\n" + _existingSyncDelegateTimestamp);
                }
                HashMap<String, TableInfo.Column> _columnsThrottleStatus = new HashMap<String, TableInfo.Column>(4);
                _columnsThrottleStatus.put("place_uuid", new TableInfo.Column("place_uuid", "TEXT", true, 1, null, 1));
                _columnsThrottleStatus.put("minutes_remaining", new TableInfo.Column("minutes_remaining", "INTEGER", true, 0, null, 1));
                _columnsThrottleStatus.put("is_accepting", new TableInfo.Column("is_accepting", "INTEGER", true, 0, null, 1));
                _columnsThrottleStatus.put("throttle_reason", new TableInfo.Column("throttle_reason", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysThrottleStatus = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesThrottleStatus = new HashSet<TableInfo.Index>(0);
                TableInfo _infoThrottleStatus = new TableInfo("throttle_status", _columnsThrottleStatus, _foreignKeysThrottleStatus, _indicesThrottleStatus);
                TableInfo _existingThrottleStatus = TableInfo.read(db, "throttle_status");
                if (!_infoThrottleStatus.equals(_existingThrottleStatus)) {
                    return new RoomOpenHelper.ValidationResult(false, "throttle_status(com.jalnolin.android.merchant.datastore.ThrottleStatusEntity).\n"
                            + " Expected:\n" + _infoThrottleStatus + "\n"
                            + " Found:\n" + _existingThrottleStatus);
                }
                HashMap<String, TableInfo.Column> _columnsVariant = new HashMap<String, TableInfo.Column>(4);
                _columnsVariant.put("variant_name", new TableInfo.Column("variant_name", "TEXT", true, 1, null, 1));
                _columnsVariant.put("variant_boolean_value", new TableInfo.Column("variant_boolean_value", "INTEGER", true, 0, null, 1));
                _columnsVariant.put("variant_string_value", new TableInfo.Column("variant_string_value", "TEXT", false, 0, null, 1));
                _columnsVariant.put("variant_int_value", new TableInfo.Column("variant_int_value", "INTEGER", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysVariant = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesVariant = new HashSet<TableInfo.Index>(0);
                TableInfo _infoVariant = new TableInfo("variant", _columnsVariant, _foreignKeysVariant, _indicesVariant);
                TableInfo _existingVariant = TableInfo.read(db, "variant");
                if (!_infoVariant.equals(_existingVariant)) {
                    return new RoomOpenHelper.ValidationResult(false, "variant(com.jalnolin.android.merchant.variants.VariantEntity).\n"
                            + " Expected:\n" + _infoVariant + "\n"
                            + " Found:\n" + _existingVariant);
                }
                HashMap<String, TableInfo.Column> _columnsStoreMenuCategory = new HashMap<String, TableInfo.Column>(4);
                _columnsStoreMenuCategory.put("category_uuid", new TableInfo.Column("category_uuid", "TEXT", true, 1, null, 1));
                _columnsStoreMenuCategory.put("category_name", new TableInfo.Column("category_name", "TEXT", true, 0, null, 1));
                _columnsStoreMenuCategory.put("category_priority", new TableInfo.Column("category_priority", "INTEGER", false, 0, null, 1));
                _columnsStoreMenuCategory.put("parent_category_uuid", new TableInfo.Column("parent_category_uuid", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysStoreMenuCategory = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesStoreMenuCategory = new HashSet<TableInfo.Index>(0);
                TableInfo _infoStoreMenuCategory = new TableInfo("store_menu_category", _columnsStoreMenuCategory, _foreignKeysStoreMenuCategory, _indicesStoreMenuCategory);
                TableInfo _existingStoreMenuCategory = TableInfo.read(db, "store_menu_category");
                if (!_infoStoreMenuCategory.equals(_existingStoreMenuCategory)) {
                    return new RoomOpenHelper.ValidationResult(false, "store_menu_category(com.jalnolin.android.merchant.datastore.CategoryEntity).\n"
                            + " Expected:\n" + _infoStoreMenuCategory + "\n"
                            + " Found:\n" + _existingStoreMenuCategory);
                }
                HashMap<String, TableInfo.Column> _columnsStoreMenuProduct = new HashMap<String, TableInfo.Column>(13);
                _columnsStoreMenuProduct.put("product_uuid", new TableInfo.Column("product_uuid", "TEXT", true, 1, null, 1));
                _columnsStoreMenuProduct.put("product_name", new TableInfo.Column("product_name", "TEXT", true, 0, null, 1));
                _columnsStoreMenuProduct.put("product_description", new TableInfo.Column("product_description", "TEXT", false, 0, null, 1));
                _columnsStoreMenuProduct.put("product_priority", new TableInfo.Column("product_priority", "INTEGER", true, 0, null, 1));
                _columnsStoreMenuProduct.put("product_base_price_value", new TableInfo.Column("product_base_price_value", "TEXT", true, 0, null, 1));
                _columnsStoreMenuProduct.put("product_markup_price_value", new TableInfo.Column("product_markup_price_value", "TEXT", true, 0, null, 1));
                _columnsStoreMenuProduct.put("product_price_unit", new TableInfo.Column("product_price_unit", "TEXT", true, 0, null, 1));
                _columnsStoreMenuProduct.put("product_availability", new TableInfo.Column("product_availability", "TEXT", true, 0, null, 1));
                _columnsStoreMenuProduct.put("product_delivery_tags", new TableInfo.Column("product_delivery_tags", "TEXT", false, 0, null, 1));
                _columnsStoreMenuProduct.put("product_image_url", new TableInfo.Column("product_image_url", "TEXT", false, 0, null, 1));
                _columnsStoreMenuProduct.put("product_thumbnail_image_url", new TableInfo.Column("product_thumbnail_image_url", "TEXT", false, 0, null, 1));
                _columnsStoreMenuProduct.put("product_modifier_group_uuids", new TableInfo.Column("product_modifier_group_uuids", "TEXT", false, 0, null, 1));
                _columnsStoreMenuProduct.put("product_category_uuid", new TableInfo.Column("product_category_uuid", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysStoreMenuProduct = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesStoreMenuProduct = new HashSet<TableInfo.Index>(1);
                // false marks this index as non-unique, matching the plain CREATE INDEX for
                // product_category_uuid.
                _indicesStoreMenuProduct.add(new TableInfo.Index("index_store_menu_product_product_category_uuid", false, Arrays.asList("product_category_uuid")));
                TableInfo _infoStoreMenuProduct = new TableInfo("store_menu_product", _columnsStoreMenuProduct, _foreignKeysStoreMenuProduct, _indicesStoreMenuProduct);
                TableInfo _existingStoreMenuProduct = TableInfo.read(db, "store_menu_product");
                if (!_infoStoreMenuProduct.equals(_existingStoreMenuProduct)) {
                    return new RoomOpenHelper.ValidationResult(false, "store_menu_product(com.jalnolin.android.merchant.datastore.ProductEntity).\n"
                            + " Expected:\n" + _infoStoreMenuProduct + "\n"
                            + " Found:\n" + _existingStoreMenuProduct);
                }
                HashMap<String, TableInfo.Column> _columnsStoreMenuModifierGroup = new HashMap<String, TableInfo.Column>(8);
                _columnsStoreMenuModifierGroup.put("modifier_group_uuid", new TableInfo.Column("modifier_group_uuid", "TEXT", true, 1, null, 1));
                _columnsStoreMenuModifierGroup.put("modifier_group_name", new TableInfo.Column("modifier_group_name", "TEXT", true, 0, null, 1));
                _columnsStoreMenuModifierGroup.put("modifier_group_description", new TableInfo.Column("modifier_group_description", "TEXT", false, 0, null, 1));
                _columnsStoreMenuModifierGroup.put("modifier_group_max_allowed", new TableInfo.Column("modifier_group_max_allowed", "INTEGER", true, 0, null, 1));
                _columnsStoreMenuModifierGroup.put("modifier_group_min_allowed", new TableInfo.Column("modifier_group_min_allowed", "INTEGER", true, 0, null, 1));
                _columnsStoreMenuModifierGroup.put("parent_modifier_choice_uuids", new TableInfo.Column("parent_modifier_choice_uuids", "TEXT", false, 0, null, 1));
                _columnsStoreMenuModifierGroup.put("modifier_choice_uuids", new TableInfo.Column("modifier_choice_uuids", "TEXT", true, 0, null, 1));
                _columnsStoreMenuModifierGroup.put("associated_product_uuids", new TableInfo.Column("associated_product_uuids", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysStoreMenuModifierGroup = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesStoreMenuModifierGroup = new HashSet<TableInfo.Index>(0);
                TableInfo _infoStoreMenuModifierGroup = new TableInfo("store_menu_modifier_group", _columnsStoreMenuModifierGroup, _foreignKeysStoreMenuModifierGroup, _indicesStoreMenuModifierGroup);
                TableInfo _existingStoreMenuModifierGroup = TableInfo.read(db, "store_menu_modifier_group");
                if (!_infoStoreMenuModifierGroup.equals(_existingStoreMenuModifierGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "store_menu_modifier_group(com.jalnolin.android.merchant.datastore.ModifierGroupEntity).\n"
                            + " Expected:\n" + _infoStoreMenuModifierGroup + "\n"
                            + " Found:\n" + _existingStoreMenuModifierGroup);
                }
                HashMap<String, TableInfo.Column> _columnsStoreMenuModifierChoice = new HashMap<String, TableInfo.Column>(9);
                _columnsStoreMenuModifierChoice.put("modifier_choice_uuid", new TableInfo.Column("modifier_choice_uuid", "TEXT", true, 1, null, 1));
                _columnsStoreMenuModifierChoice.put("modifier_choice_name", new TableInfo.Column("modifier_choice_name", "TEXT", true, 0, null, 1));
                _columnsStoreMenuModifierChoice.put("modifier_choice_description", new TableInfo.Column("modifier_choice_description", "TEXT", false, 0, null, 1));
                _columnsStoreMenuModifierChoice.put("modifier_choice_base_price_value", new TableInfo.Column("modifier_choice_base_price_value", "TEXT", true, 0, null, 1));
                _columnsStoreMenuModifierChoice.put("modifier_choice_markup_price_value", new TableInfo.Column("modifier_choice_markup_price_value", "TEXT", true, 0, null, 1));
                _columnsStoreMenuModifierChoice.put("modifier_choice_price_unit", new TableInfo.Column("modifier_choice_price_unit", "TEXT", true, 0, null, 1));
                _columnsStoreMenuModifierChoice.put("modifier_choice_availability", new TableInfo.Column("modifier_choice_availability", "TEXT", true, 0, null, 1));
                _columnsStoreMenuModifierChoice.put("modifier_choice_priority", new TableInfo.Column("modifier_choice_priority", "INTEGER", false, 0, null, 1));
                _columnsStoreMenuModifierChoice.put("modifier_choice_modifier_group_uuid", new TableInfo.Column("modifier_choice_modifier_group_uuid", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysStoreMenuModifierChoice = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesStoreMenuModifierChoice = new HashSet<TableInfo.Index>(1);
                _indicesStoreMenuModifierChoice.add(new TableInfo.Index("index_store_menu_modifier_choice_modifier_choice_modifier_group_uuid", false, Arrays.asList("modifier_choice_modifier_group_uuid")));
                TableInfo _infoStoreMenuModifierChoice = new TableInfo("store_menu_modifier_choice", _columnsStoreMenuModifierChoice, _foreignKeysStoreMenuModifierChoice, _indicesStoreMenuModifierChoice);
                TableInfo _existingStoreMenuModifierChoice = TableInfo.read(db, "store_menu_modifier_choice");
                if (!_infoStoreMenuModifierChoice.equals(_existingStoreMenuModifierChoice)) {
                    return new RoomOpenHelper.ValidationResult(false, "store_menu_modifier_choice(com.jalnolin.android.merchant.datastore.ModifierChoiceEntity).\n"
                            + " Expected:\n" + _infoStoreMenuModifierChoice + "\n"
                            + " Found:\n" + _existingStoreMenuModifierChoice);
                }
                // Reached only when every one of the eight tables matched its expected form.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "82dbff10525ad8f11a42f6207f4e55cc", "2dff5c09ee39f17dc7b8648c57b5fbdd");
        // The helper configuration takes the context and database name from the Room configuration
        // and installs openHelper as its callback. Create, upgrade and open events from the driver
        // therefore reach the delegate above.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(openHelper);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The factory from the configuration decides which SupportSQLiteOpenHelper implementation
        // is returned; DAOs later reach the database through it.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Empties every table in one transaction; the tables themselves stay.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed, because
        // eight DELETEs can take long enough to stall the UI.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All eight DELETEs share one transaction. If any throws, setTransactionSuccessful is
            // skipped and endTransaction rolls the others back, leaving every table as it was.
            super.beginTransaction();
            // DELETE with no WHERE removes every row but keeps the table and its indexes. No
            // AUTOINCREMENT is declared, so completed_jobs may hand out _id numbers again
            // afterwards.
            _db.execSQL("DELETE FROM `completed_jobs`");
            _db.execSQL("DELETE FROM `sync_delegate_timestamp`");
            _db.execSQL("DELETE FROM `throttle_status`");
            _db.execSQL("DELETE FROM `variant`");
            _db.execSQL("DELETE FROM `store_menu_category`");
            _db.execSQL("DELETE FROM `store_menu_product`");
            _db.execSQL("DELETE FROM `store_menu_modifier_group`");
            _db.execSQL("DELETE FROM `store_menu_modifier_choice`");
            super.setTransactionSuccessful();
        } finally {
            // Runs in finally, so the transaction is closed whether the deletes succeed or throw.
            super.endTransaction();
        }
    }

    /**
     * Neither shadow tables (first map) nor view-to-table links (second map) are declared, so the
     * tracker watches the eight tables by name only. A table left out of this list would not
     * notify observers when it changes.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> map = new HashMap<>(0);
        HashMap<String, Set<String>> syncTables = new HashMap<>(0);
        return new InvalidationTracker(this, map, syncTables, "completed_jobs", "sync_delegate_timestamp", "throttle_status", "variant", "store_menu_category", "store_menu_product", "store_menu_modifier_group", "store_menu_modifier_choice");
    }
}
