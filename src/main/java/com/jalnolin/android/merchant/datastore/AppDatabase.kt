/*
 * Defines the app's single Room database, stored under the name "merchant", with its eight entity
 * tables and DAO accessors, plus hand-written SQL migrations that move an existing file from
 * schema 5 up to 13. getDatabase lazily builds one shared instance under a lock. buildDatabase
 * registers every migration so Room can chain them, wipes and recreates databases found at
 * versions 1 to 4, and adds a callback that installs a cleanup trigger on completed_jobs when the
 * file is first created. Each migration must leave its tables in exactly the shape Room expects
 * from the entity classes, because Room validates the schema after migrating.
 */
package com.jalnolin.android.merchant.datastore

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jalnolin.android.merchant.completed.CompletedJobEntity
import com.jalnolin.android.merchant.completed.CompletedJobsRepository
import com.jalnolin.android.merchant.variant.VariantDao
import com.jalnolin.android.merchant.variant.VariantEntity

/**
 * Any change to these entities or their columns needs a higher version and a matching migration.
 * With exportSchema = false, Room writes no schema JSON for this database.
 */
@Database(
    entities = [

        // completed job entity
        CompletedJobEntity::class,

        // store menu related entities
        CategoryEntity::class,
        ProductEntity::class,
        ModifierGroupEntity::class,
        ModifierChoiceEntity::class,

        SyncDelegateTimestamp::class,
        ThrottleStatusEntity::class,
        VariantEntity::class
    ],
    version = 13,
    exportSchema = false
)
/**
 * DatastoreConverter applies to every entity and DAO in this database.
 */
@TypeConverters(DatastoreConverter::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the bodies of these accessors; each returns a DAO bound to this database.
     */
    abstract fun getCompletedJobDao(): CompletedJobsRepository

    // store menu related dao
    abstract fun getStoreMenuDao(): StoreMenuDao

    abstract fun getSyncDelegateDao(): SyncDelegateTimestampDao

    abstract fun getThrottleStatusDao(): ThrottleStatusDao

    abstract fun getVariantDao(): VariantDao

    companion object {
        private val TAG = AppDatabase::class.java.name

        @Volatile
        private var INSTANCE: AppDatabase? = null
        /**
         * Each migration runs when Room opens a file at its start version, so the start and end
         * numbers must form consecutive steps of the chain registered in buildDatabase. IF NOT
         * EXISTS turns this create into a no-op when the table is already present.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "`sync_delegate_timestamp` " +
                        "(`delegate_id` TEXT NOT NULL, " +
                        "`sync_timestamp` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`delegate_id`))"
                )
            }
        }

        /**
         * Adds throttle_status keyed by place_uuid; is_accepting is stored as an INTEGER because
         * SQLite has no boolean type.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "`throttle_status` " +
                        "(`place_uuid` TEXT NOT NULL, " +
                        "`is_accepting` INTEGER NOT NULL, " +
                        "`minutes_remaining` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`place_uuid`))"
                )
            }
        }

        /**
         * feature_flag exists only until MIGRATION_11_12 copies its rows into variant and drops
         * it.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "`feature_flag` " +
                        "(`flag_name` TEXT NOT NULL, " +
                        "`flag_boolean_value` INTEGER NOT NULL, " +
                        "`flag_string_value` TEXT, " +
                        "PRIMARY KEY(`flag_name`))"
                )
            }
        }

        /**
         * SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given. That
         * default also fills every existing row, so each old row gets 'STATUS_UNKNOWN'.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE throttle_status " +
                        "ADD COLUMN throttle_reason TEXT NOT NULL DEFAULT 'STATUS_UNKNOWN'"
                )
            }
        }

        /**
         * Creates the four store menu tables and their two lookup indexes. The index names follow
         * Room's index_<table>_<column> pattern so that Room's schema validation finds them.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // create store_menu_category table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "`store_menu_category` " +
                        "(`category_uuid` TEXT NOT NULL, " +
                        "`category_name` TEXT NOT NULL, " +
                        "`category_priority` INTEGER, " +
                        "`parent_category_uuid` TEXT, " +
                        "PRIMARY KEY(`category_uuid`))"
                )

                // create store_menu_product table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "`store_menu_product` " +
                        "(`product_uuid` TEXT NOT NULL, " +
                        "`product_name` TEXT NOT NULL, " +
                        "`product_description` TEXT, " +
                        "`product_priority` INTEGER NOT NULL, " +
                        "`product_base_price_value` TEXT NOT NULL, " +
                        "`product_markup_price_value` TEXT, " +
                        "`product_price_unit` TEXT NOT NULL, " +
                        "`product_availability` TEXT NOT NULL, " +
                        "`product_delivery_tags` TEXT, " +
                        "`product_image_url` TEXT, " +
                        "`product_thumbnail_image_url` TEXT, " +
                        "`product_modifier_group_uuids` TEXT, " +
                        "`product_category_uuid` TEXT NOT NULL, " +
                        "PRIMARY KEY(`product_uuid`))"
                )
                // create index for store_menu_product table
                database.execSQL("CREATE INDEX IF NOT EXISTS " +
                    "`index_store_menu_product_product_category_uuid` " +
                    "on `store_menu_product` (`product_category_uuid`)")

                // create store_menu_modifier_group table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "`store_menu_modifier_group` " +
                        "(`modifier_group_uuid` TEXT NOT NULL, " +
                        "`modifier_group_name` TEXT NOT NULL, " +
                        "`modifier_group_description` TEXT, " +
                        "`modifier_group_min_allowed` INTEGER NOT NULL, " +
                        "`modifier_group_max_allowed` INTEGER NOT NULL, " +
                        "`modifier_choice_uuids` TEXT NOT NULL, " +
                        "`parent_modifier_choice_uuids` TEXT, " +
                        "`associated_product_uuids` TEXT, " +
                        "PRIMARY KEY(`modifier_group_uuid`))"
                )

                // create store_menu_modifier_choice table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "`store_menu_modifier_choice` " +
                        "(`modifier_choice_uuid` TEXT NOT NULL, " +
                        "`modifier_choice_name` TEXT NOT NULL, " +
                        "`modifier_choice_description` TEXT, " +
                        "`modifier_choice_price_value` TEXT NOT NULL, " +
                        "`modifier_choice_price_unit` TEXT NOT NULL, " +
                        "`modifier_choice_availability` TEXT NOT NULL, " +
                        "`modifier_choice_priority` INTEGER, " +
                        "`modifier_choice_modifier_group_uuid` TEXT NOT NULL, " +
                        "PRIMARY KEY(`modifier_choice_uuid`))"
                )
                // create index for store_menu_modifier_choice table
                database.execSQL("CREATE INDEX IF NOT EXISTS " +
                    "`index_store_menu_modifier_choice_modifier_group_uuid` " +
                    "on `store_menu_modifier_choice` (`modifier_choice_modifier_group_uuid`)")
            }
        }

        /**
         * SQLite's ALTER TABLE cannot add a constraint to an existing column, so each table is
         * rebuilt: create new_<name>, copy the rows, drop the old table and rename the copy.
         * Products gain NOT NULL on markup, and modifier choices replace price_value with
         * base_price_value plus a new markup column.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // === START OF STORE MENU PRODUCT

                // create a new temp table for product
                var TABLE_NAME = "store_menu_product"
                // For this table the copy is named new_store_menu_product.
                var TABLE_NAME_TEMP = "new_$TABLE_NAME"
                // This matches the 9 to 10 definition except that markup becomes NOT NULL DEFAULT
                // ''; every other column keeps its type and nullability.
                val columnsForTempProductTable = "product_uuid TEXT NOT NULL, " +
                    "product_name TEXT NOT NULL, " +
                    "product_description TEXT, " +
                    "product_priority INTEGER NOT NULL, " +
                    "product_base_price_value TEXT NOT NULL, " +
                    "product_markup_price_value TEXT NOT NULL DEFAULT '', " +
                    "product_price_unit TEXT NOT NULL, " +
                    "product_availability TEXT NOT NULL, " +
                    "product_delivery_tags TEXT, " +
                    "product_image_url TEXT, " +
                    "product_thumbnail_image_url TEXT, " +
                    "product_modifier_group_uuids TEXT, " +
                    "product_category_uuid TEXT NOT NULL, " +
                    "PRIMARY KEY(`product_uuid`)"
                // Rows are then copied using the same column list in both clauses, except that the
                // select side wraps markup in IFNULL(product_markup_price_value, ''), so old nulls
                // satisfy the new NOT NULL. The old table is dropped next. Dropping a table also
                // drops its indexes, which is why the category index is created again after the
                // rename.
                database.execSQL("CREATE TABLE $TABLE_NAME_TEMP ($columnsForTempProductTable)")

                // transfer data to new temp product table
                val insertMatchingColumnsForProductTable = "product_uuid, " +
                    "product_name, " +
                    "product_description, " +
                    "product_priority, " +
                    "product_base_price_value, " +
                    "product_markup_price_value, " +
                    "product_price_unit, " +
                    "product_availability, " +
                    "product_delivery_tags, " +
                    "product_image_url, " +
                    "product_thumbnail_image_url, " +
                    "product_modifier_group_uuids, " +
                    "product_category_uuid"
                // All products are copied. A null markup is copied as '', the same value as the
                // column's DEFAULT.
                database.execSQL("INSERT INTO $TABLE_NAME_TEMP ($insertMatchingColumnsForProductTable) " +
                    "SELECT ${insertMatchingColumnsForProductTable.replace("product_markup_price_value", "IFNULL(product_markup_price_value, '')")} " +
                    "FROM $TABLE_NAME")

                // delete old store menu product table
                database.execSQL("DROP TABLE $TABLE_NAME")

                // rename temp table to store_menu_product table
                database.execSQL("ALTER TABLE $TABLE_NAME_TEMP RENAME TO $TABLE_NAME")

                // CREATE INDEX FOR STORE_MENU_PRODUCT_TABLE
                database.execSQL("CREATE INDEX IF NOT EXISTS index_store_menu_product_product_category_uuid " +
                    "on $TABLE_NAME (product_category_uuid)")

                // === END OF STORE MENU PRODUCT

                // === START OF STORE MENU MODIFIER CHOICE

                // create new temp table
                TABLE_NAME = "store_menu_modifier_choice"
                // The same variables are reused for the second table, which gives
                // new_store_menu_modifier_choice.
                TABLE_NAME_TEMP = "new_$TABLE_NAME"
                // Compared with the 9 to 10 table, modifier_choice_price_value becomes
                // modifier_choice_base_price_value, and modifier_choice_markup_price_value is
                // added as NOT NULL DEFAULT ''.
                val columnsForTempModifierChoiceTable = "modifier_choice_uuid TEXT NOT NULL, " +
                    "modifier_choice_name TEXT NOT NULL, " +
                    "modifier_choice_description TEXT, " +
                    "modifier_choice_base_price_value TEXT NOT NULL, " +
                    "modifier_choice_markup_price_value TEXT NOT NULL DEFAULT '', " +
                    "modifier_choice_price_unit TEXT NOT NULL, " +
                    "modifier_choice_availability TEXT NOT NULL, " +
                    "modifier_choice_priority INTEGER, " +
                    "modifier_choice_modifier_group_uuid TEXT NOT NULL, " +
                    "PRIMARY KEY(modifier_choice_uuid)"
                // As with products, the old table's index disappears when that table is dropped,
                // so it is recreated after the rename below.
                database.execSQL("CREATE TABLE $TABLE_NAME_TEMP ($columnsForTempModifierChoiceTable)")

                // transfer data to new temp modifier choice table
                val insertMatchingColumnsForModifierChoiceTable = "modifier_choice_uuid, " +
                    "modifier_choice_name, " +
                    "modifier_choice_description, " +
                    "modifier_choice_base_price_value, " +
                    "modifier_choice_price_unit, " +
                    "modifier_choice_availability, " +
                    "modifier_choice_priority, " +
                    "modifier_choice_modifier_group_uuid"
                // This matches the insert list position for position, so the fourth selected
                // column, the old modifier_choice_price_value, lands in the fourth inserted
                // column, modifier_choice_base_price_value. Markup appears in neither list, so
                // every copied row takes the default ''.
                val selectMatchingColumnsForModifierChoiceTable = "modifier_choice_uuid, " +
                    "modifier_choice_name, " +
                    "modifier_choice_description, " +
                    "modifier_choice_price_value, " +
                    "modifier_choice_price_unit, " +
                    "modifier_choice_availability, " +
                    "modifier_choice_priority, " +
                    "modifier_choice_modifier_group_uuid"

                // modifier_choice_price_value in the old table maps to modifier_choice_base_price_value in the new table
                database.execSQL("INSERT INTO $TABLE_NAME_TEMP ($insertMatchingColumnsForModifierChoiceTable) " +
                    "SELECT $selectMatchingColumnsForModifierChoiceTable " +
                    "FROM $TABLE_NAME")

                // delete old modifier choice table
                database.execSQL("DROP TABLE $TABLE_NAME")

                // rename temp table to store_menu_modifier_choice
                database.execSQL("ALTER TABLE $TABLE_NAME_TEMP RENAME TO $TABLE_NAME")

                // CREATE INDEX FOR MODIFIER_CHOICE TABLE
                database.execSQL("CREATE INDEX IF NOT EXISTS " +
                    "index_store_menu_modifier_choice_modifier_group_uuid " +
                    "on $TABLE_NAME (modifier_choice_modifier_group_uuid)")

                // === END OF STORE MENU MODIFIER CHOICE
            }
        }

        /**
         * variant replaces feature_flag. Every flag row is copied with its name, boolean value and
         * string value, variant_int_value stays null for those rows, and feature_flag is dropped
         * only after the copy.
         */
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create new variant table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "variant " +
                        "(variant_name TEXT NOT NULL, " +
                        "variant_boolean_value INTEGER NOT NULL, " +
                        "variant_string_value TEXT, " +
                        "variant_int_value INTEGER, " +
                        "PRIMARY KEY(variant_name))"
                )

                // Copy data from feature_flag into variant
                database.execSQL(
                    "INSERT INTO " +
                        "variant (variant_name, variant_boolean_value, variant_string_value) " +
                        "SELECT flag_name, flag_boolean_value, flag_string_value " +
                        "FROM feature_flag"
                )

                // Drop old table
                database.execSQL("DROP TABLE feature_flag")
            }
        }

        /**
         * Removes every row but keeps the table and its structure, so completed jobs stored before
         * the upgrade are gone afterwards.
         */
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // clear completed_jobs table
                database.execSQL("DELETE FROM completed_jobs")
            }
        }

        /**
         * Double-checked locking: the unlocked read returns an existing instance without
         * synchronizing, and the second check inside the lock stops two threads that both saw null
         * from building two databases.
         */
        @JvmStatic
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        /**
         * Using applicationContext keeps the singleton from holding the caller's Activity or
         * another short-lived Context. Room chains the registered migrations from the file's
         * current version, so a file at 8 runs 8 to 9 and each later step through 12 to 13 in
         * order. A file at 1 to 4 is wiped and rebuilt instead. A version with no migration path
         * that is also absent from fallbackToDestructiveMigrationFrom makes Room throw on open.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "merchant"
            )
                .addCallback(TriggerCallback())
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .addMigrations(MIGRATION_8_9)
                .addMigrations(MIGRATION_9_10)
                .addMigrations(MIGRATION_10_11)
                .addMigrations(MIGRATION_11_12)
                .addMigrations(MIGRATION_12_13)
                .fallbackToDestructiveMigrationFrom(1, 2, 3, 4)
                .build()
        }

        /**
         * These getters return the same Migration objects that buildDatabase registers, so code
         * outside the companion can use them.
         */
        fun getMigration5To6(): Migration {
            return MIGRATION_5_6
        }

        fun getMigration6To7(): Migration {
            return MIGRATION_6_7
        }

        fun getMigration7To8(): Migration {
            return MIGRATION_7_8
        }

        fun getMigration8To9(): Migration {
            return MIGRATION_8_9
        }

        fun getMigration9To10(): Migration {
            return MIGRATION_9_10
        }

        fun getMigration10To11(): Migration {
            return MIGRATION_10_11
        }

        fun getMigration11To12(): Migration {
            return MIGRATION_11_12
        }

        fun getMigration12To13(): Migration {
            return MIGRATION_12_13
        }

        /**
         * onCreate runs when the database is first created, and the migrations above do not invoke
         * it. A file that reaches version 13 by migration therefore gets no trigger from this
         * callback.
         */
        private class TriggerCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)

                // After every insert into completed_jobs, this deletes rows whose create_at date
                // is more than 40 days before SQLite's DATE('now'), which is computed in UTC. A
                // row from 41 days ago is removed on the next insert, while one from exactly 40
                // days ago is kept because the comparison is strict. If DATE(create_at) cannot
                // parse the stored value it yields NULL, and that row is not deleted by this
                // trigger.
                db.execSQL(
                    "CREATE TRIGGER IF NOT EXISTS delete_jobs_after_40days " +
                        "AFTER INSERT ON completed_jobs " +
                        "BEGIN " +
                        "DELETE FROM completed_jobs " +
                        "WHERE DATE(create_at) < DATE('now', '-40days'); " +
                        "END"
                )
            }
        }
    }
}
