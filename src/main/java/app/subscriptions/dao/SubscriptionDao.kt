/*
 * Declares only the two writes that SubscriptionSaveTask combines: clear the table, then insert a
 * list.
 */
package app.subscriptions.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.model.BillingManager

/**
 * Writes the table `subscriptions`; [SubscriptionDaoImpl] implements it (written by hand, as Room's
 * compiler would). The live query over the table is built by SubscriptionRepository with
 * [SubscriptionsQuery].
 */
@Dao
interface SubscriptionDao {
    /**
     * REPLACE: a row whose primary key is already present is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(subscriptions: List<BillingManager>)

    @Query("DELETE FROM subscriptions")
    fun deleteAll()
}
