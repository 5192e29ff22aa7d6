package app.data

import app.data.local.MemoryDao
import java.util.concurrent.Executor

/**
 * Exposes the stored [MemoryItem]s provided by the [MemoryDao].
 */
class MemoryRepository private constructor(private val executor: Executor, private val dao: MemoryDao) {

    val items = dao.getAll()

  /**
     * The singleton instance, created once through [getInstance].
     */
     companion object {
        @Volatile private var instance: MemoryRepository? = null

        // Arguments are used only on the first call; later calls return the existing instance and
        // ignore them.
        fun getInstance(executor: Executor, dao: MemoryDao): MemoryRepository =
            instance ?: synchronized(this) {
                instance ?: MemoryRepository(executor, dao).also { instance = it }
            }
     }

}
