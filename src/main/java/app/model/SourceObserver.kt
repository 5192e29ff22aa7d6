/*
 * One observer class serves both inputs: the source index picks whether a list is republished or
 * passed to processPurchases. Any other index is ignored.
 */
package app.model

import androidx.lifecycle.Observer

/**
 * Feeds one source into [PurchaseViewModel.subscriptions]. Source 0 is the stored subscriptions
 * (Room), published as they are. Source 1 is the subscription statuses of the app's server
 * ([app.data.MemoryRepository.items]): merged with this device's purchases, acknowledged and
 * stored by [PurchaseViewModel.processPurchases], they come back through source 0.
 */
class SourceObserver<T>(private val source: Int, private val viewModel: PurchaseViewModel) : Observer<T> {
    override fun onChanged(value: T) {
        @Suppress("UNCHECKED_CAST")
        val subscriptions = value as List<BillingManager>?
        when (source) {
            // postValue accepts the list from any thread and delivers it later on the main thread.
            0 -> viewModel.subscriptions.postValue(subscriptions)
            1 -> viewModel.processPurchases(subscriptions)
        }
    }
}
