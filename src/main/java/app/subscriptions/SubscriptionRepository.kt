package app.subscriptions

import androidx.lifecycle.LiveData
import androidx.room.InvalidationTracker
import androidx.room.RoomSQLiteQuery
import app.model.BillingManager
import app.subscriptions.dao.SubscriptionDaoImpl
import app.subscriptions.dao.SubscriptionsQuery
import com.dalrarel.colorizememories.data.disk.db.AppDatabase
import java.util.concurrent.Executor

class SubscriptionRepository private constructor(
    val executor: Executor,
    val database: AppDatabase
) {

    val subscriptions: LiveData<List<BillingManager>>

    init {
        // Live query over the subscriptions table, re-run whenever the table is invalidated
        val dao = database.dao() as SubscriptionDaoImpl
        val query = RoomSQLiteQuery.acquire("SELECT * FROM subscriptions", 0)
        val tracker: InvalidationTracker = dao.db.invalidationTracker
        val tableNames = arrayOf("subscriptions")
        val computeFunction = SubscriptionsQuery(dao, query)
        // createLiveData resolves the names and looks each up among the tracker's tables.
        // Lowercasing with Locale.US keeps this lookup independent of the device locale, so a
        // Turkish locale cannot turn "I" into a dotless "ı". Every resolved name must be a
        // key, or construction fails.
        subscriptions = tracker.createLiveData(tableNames, false, computeFunction)
    }

    companion object {
        /**
         * Volatile makes a write from one thread visible to readers on other threads.
         */
        @Volatile
        private var instance: SubscriptionRepository? = null

        // Arguments are used only on the first call; later calls return the existing instance.
        fun getInstance(executor: Executor, database: AppDatabase): SubscriptionRepository =
            instance ?: synchronized(this) {
                instance ?: SubscriptionRepository(executor, database).also { instance = it }
            }
    }
}
