/*
 * Applies each new purchase list to the view model's current subscriptions. It saves them on the
 * store's executor only when applyPurchases reports a change.
 */
package app.model

import androidx.lifecycle.Observer
import app.model.subscriptions.SubscriptionSaveTask
import com.android.billingclient.api.Purchase

class PurchasesObserver<T>( private val viewModel: PurchaseViewModel ) : Observer<T> {
    override fun onChanged(result: T) {
        result as List<Purchase>?
        val subscriptions = viewModel.subscriptions.value
        // Before subscriptions has a value, purchases are ignored.
        subscriptions?.let {
            if (viewModel.applyPurchases(it, result)) {
                viewModel.subscriptionStore.executor.execute(SubscriptionSaveTask(viewModel.subscriptionStore, it))
            }
        }
    }
}
