/*
 * Builds the SQLite open helper for the single subscriptions table and hands out that table's DAO.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and validates the
 * schema, and passes it to the configured SQLite factory. The invalidation tracker watches the
 * same table, and clearAllTables empties it. On every open, the hashes given to RoomOpenHelper are
 * compared with the hash stored in room_master_table.
 */
package com.dalrarel.colorizememories.data.disk.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.subscriptions.dao.SubscriptionDao
import app.subscriptions.dao.SubscriptionDaoImpl

/**
 * The Room database implementation that Room.databaseBuilder(...).build() loads by name, written by
 * hand as Room's compiler would generate it (the build runs no annotation processor): the table
 * `subscriptions` of [app.model.BillingManager], version 1.
 */
@Suppress("ClassName")
class AppDatabase_Impl : AppDatabase() {
    /**
     * Volatile so that the unlocked first read in dao sees a DAO that another thread has fully
     * built.
     */
    @Volatile
    private var subscriptionDao: SubscriptionDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Schema version 1. A stored database of another version goes through Room's migrations
        // instead of createAllTables.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // The master table and its row store the identity hash that later opens compare
                // against, so they are created along with the table.
                db.execSQL(CREATE_SUBSCRIPTIONS)
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `subscriptions`")
                // mCallbacks holds the callbacks added on the database builder, and is null when
                // none were added.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The database is recorded and its invalidation tracker set up before the
                // builder's callbacks hear of the open.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            // Rebuilds the table as the entity describes it and compares it with what SQLite
            // reports. A difference in any column's name, type affinity, not-null flag or
            // primary-key position, or in indices or foreign keys, fails the open with both
            // descriptions in the message.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val columns = HashMap<String, TableInfo.Column>()
                // primaryKey is the only key column, at position 1; sku and purchaseToken may be
                // null.
                columns["primaryKey"] = TableInfo.Column("primaryKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                columns["sku"] = TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["purchaseToken"] = TableInfo.Column("purchaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // The flags and the expiry time are stored as NOT NULL INTEGER, as in
                // CREATE_SUBSCRIPTIONS.
                for (flag in listOf("subscribed", "isAvailable", "isEntitlementActive", "autoRenewing", "expiryTimeMillis", "isGracePeriod", "isAccountHold")) {
                    columns[flag] = TableInfo.Column(flag, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                }
                // The foreign-key and index sets are empty because the table declares neither.
                val expected = TableInfo("subscriptions", columns, HashSet(), HashSet())
                val existing = TableInfo.read(db, "subscriptions")
                return if (expected == existing) RoomOpenHelper.ValidationResult(true, null)
                else RoomOpenHelper.ValidationResult(false, "subscriptions(app.model.BillingManager).\n Expected:\n$expected\n Found:\n$existing")
            }
        }, IDENTITY_HASH, LEGACY_HASH)
        val helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(callback)
            .build()
        // The factory only creates the helper; the database opens when a connection is first
        // requested.
        return config.sqliteOpenHelperFactory.create(helperConfig)
    }

    /**
     * The maps of shadow tables and views are empty, so subscriptions is the only table whose
     * writes notify observers.
     */
    override fun createInvalidationTracker() =
        InvalidationTracker(this, HashMap<String, String>(0), HashMap<String, Set<String>>(0), "subscriptions")

    override fun clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread()
        val db = super.getOpenHelper().writableDatabase
        try {
            super.beginTransaction()
            db.execSQL("DELETE FROM `subscriptions`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // The checkpoint flushes the write-ahead log. VACUUM is skipped while an outer
            // transaction is still open, because SQLite cannot vacuum inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Double-checked creation: once the DAO exists, the first read skips the lock, and the second
     * read inside the lock stops two threads from each building one.
     */
    override fun dao(): SubscriptionDao =
        subscriptionDao ?: synchronized(this) {
            subscriptionDao ?: SubscriptionDaoImpl(this).also { subscriptionDao = it }
        }

    private companion object {
        /**
         * createAllTables stores IDENTITY_HASH; on open, LEGACY_HASH is accepted as well.
         */
        const val IDENTITY_HASH = "5d1f2e0b8c3a4f6e9b7d0a1c2e3f4a5b"
        const val LEGACY_HASH = "5d1f2e0b8c3a4f6e9b7d0a1c2e3f4a5c"
        /**
         * Must agree column for column with onValidateSchema, or every open of a new database
         * fails validation.
         */
        const val CREATE_SUBSCRIPTIONS =
            "CREATE TABLE IF NOT EXISTS `subscriptions` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`sku` TEXT, `purchaseToken` TEXT, `subscribed` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, " +
                "`isEntitlementActive` INTEGER NOT NULL, `autoRenewing` INTEGER NOT NULL, `expiryTimeMillis` INTEGER NOT NULL, " +
                "`isGracePeriod` INTEGER NOT NULL, `isAccountHold` INTEGER NOT NULL)"
    }
}
