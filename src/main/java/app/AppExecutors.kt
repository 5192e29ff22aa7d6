package app

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors  {

    val workerPool: Executor = Executors.newFixedThreadPool(3)

    /**
     * Single-thread executors run their tasks one at a time, in submission order.
     */
    val diskIO: Executor = Executors.newSingleThreadExecutor()
    val networkIO: Executor = Executors.newSingleThreadExecutor()

    /** Runs each task on the main looper, in posting order. */
    val mainThread: Executor = Handler(Looper.getMainLooper()).let { handler -> Executor { handler.post(it) } }

}
