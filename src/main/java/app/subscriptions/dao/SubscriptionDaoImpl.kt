/*
 * Keeps one insert adapter and one shared delete statement per DAO instance, both compiled against
 * db. Each write method wraps its statement in a Room transaction of its own. That transaction
 * joins any transaction already open on the thread, so SubscriptionSaveTask's outer transaction
 * still decides the commit.
 */
package app.subscriptions.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.model.BillingManager

/** [SubscriptionDao] over Room's statements, as Room's compiler generates it; [db] is its database. */
class SubscriptionDaoImpl(val db: RoomDatabase) : SubscriptionDao {

    private val insertion = object : EntityInsertionAdapter<BillingManager>(db) {
        // nullif(?, 0): a primaryKey of 0, the entity's default, is stored as NULL, so SQLite
        // assigns a new rowid. Any other key replaces the row that has that key.
        override fun createQuery() =
            "INSERT OR REPLACE INTO `subscriptions` (`primaryKey`,`sku`,`purchaseToken`,`subscribed`,`isAvailable`," +
                "`isEntitlementActive`,`autoRenewing`,`expiryTimeMillis`,`isGracePeriod`,`isAccountHold`) " +
                "VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: BillingManager) {
            stmt.bindLong(1, value.primaryKey.toLong())
            // Nullable strings are bound as SQL NULL. The booleans below are bound as 1 or 0,
            // which SubscriptionsQuery reads back with != 0.
            value.sku?.let { stmt.bindString(2, it) } ?: stmt.bindNull(2)
            value.purchaseToken?.let { stmt.bindString(3, it) } ?: stmt.bindNull(3)
            stmt.bindLong(4, if (value.subscribed) 1 else 0)
            stmt.bindLong(5, if (value.isAvailable) 1 else 0)
            stmt.bindLong(6, if (value.isEntitlementActive) 1 else 0)
            stmt.bindLong(7, if (value.autoRenewing) 1 else 0)
            stmt.bindLong(8, value.expiryTimeMillis)
            stmt.bindLong(9, if (value.isGracePeriod) 1 else 0)
            stmt.bindLong(10, if (value.isAccountHold) 1 else 0)
        }
    }

    private val deletion = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM subscriptions"
    }

    override fun insertAll(subscriptions: List<BillingManager>) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            // All rows go in under one transaction: a failure on any row rolls back the whole
            // list.
            insertion.insert(subscriptions)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun deleteAll() {
        db.assertNotSuspendingTransaction()
        // The compiled statement is taken before the transaction and handed back in finally, even
        // when the delete throws, so the next call can reuse it.
        val stmt = deletion.acquire()
        db.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            deletion.release(stmt)
        }
    }
}
