package app.data

import app.model.data.functions.CallableFunctions
import java.util.concurrent.Executor

/**
 * Exposes the subscription statuses provided by the [CallableFunctions] (the app's server).
 */
class MemoryRepository private constructor(private val executor: Executor, private val dao: CallableFunctions) {

    val items = dao.getAll()

    /** Registers this device's purchase of [sku] to the signed-in user on the server. */
    fun registerSubscription(sku: String, purchaseToken: String) {
        executor.execute { dao.registerSubscription(sku, purchaseToken) }
    }

    /** Moves the subscription with this purchase token to the signed-in user on the server. */
    fun transferSubscription(sku: String, purchaseToken: String) {
        executor.execute { dao.transferSubscription(sku, purchaseToken) }
    }

  /**
     * The singleton instance, created once through [getInstance].
     */
     companion object {
        @Volatile private var instance: MemoryRepository? = null

        // Arguments are used only on the first call; later calls return the existing instance and
        // ignore them.
        fun getInstance(executor: Executor, dao: CallableFunctions): MemoryRepository =
            instance ?: synchronized(this) {
                instance ?: MemoryRepository(executor, dao).also { instance = it }
            }
     }

}
