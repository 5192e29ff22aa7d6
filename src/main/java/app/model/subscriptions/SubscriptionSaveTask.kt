/*
 * Wraps the table replacement in a Runnable so it can be handed to an executor, off the main
 * thread.
 */
package app.model.subscriptions

import app.model.BillingManager
import app.subscriptions.SubscriptionRepository

/**
 * Replaces the stored subscriptions with [subscriptions] in one transaction; runs on the
 * repository's executor. The live query then publishes the new rows.
 */
class SubscriptionSaveTask(
    private val repository: SubscriptionRepository,
    private val subscriptions: List<BillingManager>
) : Runnable {
    override fun run() {
        val database = repository.database
        // The transaction keeps readers from ever seeing the empty table between the delete and
        // the insert.
        database.runInTransaction {
            database.dao().deleteAll()
            database.dao().insertAll(subscriptions)
        }
    }
}
