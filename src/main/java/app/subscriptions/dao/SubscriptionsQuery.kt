/*
 * Converts a cursor over the subscriptions table into BillingManager objects. Column positions are
 * looked up by name once, then each row becomes a new instance. The same RoomSQLiteQuery serves
 * every call, so it stays held until this callable itself is collected.
 */
package app.subscriptions.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import app.model.BillingManager
import java.util.concurrent.Callable

/**
 * Runs the query over the table `subscriptions` and reads its rows, each time the live query
 * (SubscriptionRepository.subscriptions) is computed; releases the query when it is collected.
 */
class SubscriptionsQuery(private val dao: SubscriptionDaoImpl, private val query: RoomSQLiteQuery) :
    Callable<List<BillingManager>> {

    override fun call(): List<BillingManager> {
        // With maybeCopy false the cursor is read directly; no cancellation signal is passed.
        val cursor = DBUtil.query(dao.db, query, false, null)
        try {
            // Each lookup throws if its column is missing, so a table without one of these columns
            // fails before any row is read.
            val primaryKey = CursorUtil.getColumnIndexOrThrow(cursor, "primaryKey")
            val sku = CursorUtil.getColumnIndexOrThrow(cursor, "sku")
            val purchaseToken = CursorUtil.getColumnIndexOrThrow(cursor, "purchaseToken")
            val subscribed = CursorUtil.getColumnIndexOrThrow(cursor, "subscribed")
            val isAvailable = CursorUtil.getColumnIndexOrThrow(cursor, "isAvailable")
            val isEntitlementActive = CursorUtil.getColumnIndexOrThrow(cursor, "isEntitlementActive")
            val autoRenewing = CursorUtil.getColumnIndexOrThrow(cursor, "autoRenewing")
            val expiryTimeMillis = CursorUtil.getColumnIndexOrThrow(cursor, "expiryTimeMillis")
            val isGracePeriod = CursorUtil.getColumnIndexOrThrow(cursor, "isGracePeriod")
            val isAccountHold = CursorUtil.getColumnIndexOrThrow(cursor, "isAccountHold")
            // Presized to the row count. An empty table returns an empty list, not null.
            val result = ArrayList<BillingManager>(cursor.count)
            while (cursor.moveToNext()) {
                // The booleans were stored as integers by the insert, and any nonzero value reads
                // back as true.
                result.add(
                    BillingManager(
                        primaryKey = cursor.getInt(primaryKey),
                        sku = if (cursor.isNull(sku)) null else cursor.getString(sku),
                        purchaseToken = if (cursor.isNull(purchaseToken)) null else cursor.getString(purchaseToken),
                        subscribed = cursor.getInt(subscribed) != 0,
                        isAvailable = cursor.getInt(isAvailable) != 0,
                        isEntitlementActive = cursor.getInt(isEntitlementActive) != 0,
                        autoRenewing = cursor.getInt(autoRenewing) != 0,
                        expiryTimeMillis = cursor.getLong(expiryTimeMillis),
                        isGracePeriod = cursor.getInt(isGracePeriod) != 0,
                        isAccountHold = cursor.getInt(isAccountHold) != 0
                    )
                )
            }
            return result
        } finally {
            // Closed in finally, so a row that fails to read still frees the cursor.
            cursor.close()
        }
    }

    /**
     * finalize, not call, releases the query, because the live query may run this callable again
     * after every change.
     */
    protected fun finalize() {
        query.release()
    }
}
