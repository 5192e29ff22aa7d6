package app.subscriptions

import androidx.lifecycle.LiveData
import app.model.Subscription
import app.subscriptions.dao.SubscriptionDaoImpl
import app.subscriptions.dao.SubscriptionsQuery
import com.dalrarel.colorizememories.data.disk.db.AppDatabase
import g.x.e_2
import g.x.f_2
import g.x.i_2
import g.x.j_2
import java.util.Locale
import java.util.concurrent.Executor

class SubscriptionRepository private constructor(
    private val executor: Executor,
    private val database: AppDatabase
) {

    val subscriptions: LiveData<List<Subscription>>

    init {
        // Live query over the subscriptions table, re-run whenever the table is invalidated
        val dao = database.dao() as SubscriptionDaoImpl
        val query = i_2.c("SELECT * FROM subscriptions", 0)
        val tracker: f_2 = dao.db.e
        val tableNames = arrayOf("subscriptions")
        val computeFunction = SubscriptionsQuery(dao, query)
        val container: e_2 = tracker.i
        val resolvedTables = tracker.d(tableNames)
        for (table in resolvedTables) {
            // Lowercasing with Locale.US keeps this lookup independent of the device locale, so a
            // Turkish locale cannot turn "I" into a dotless "ı". Every resolved name must be a
            // key, or construction fails.
            if (!tracker.a_4.containsKey(table.lowercase(Locale.US))) {
                throw IllegalArgumentException("There is no table with name $table")
            }
        }
        subscriptions = j_2<List<Subscription>>(container.b, container, false, computeFunction, resolvedTables)
    }

    companion object {
        /**
         * Volatile makes a write from one thread visible to readers on other threads.
         */
        @Volatile
        private var instance: SubscriptionRepository? = null
    }
}
