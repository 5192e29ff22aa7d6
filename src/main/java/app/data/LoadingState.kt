package app.data

import androidx.lifecycle.MutableLiveData

class LoadingState private constructor() {
    /**
     * Contains the global loading state.
     */
    val isLoading = MutableLiveData<Boolean>()

    companion object {
        /**
         * The singleton instance, created once through [getInstance].
         */
        @Volatile private var instance: LoadingState? = null

        // Volatile read skips the lock once set; the second check stops two threads both creating
        // instances.
        fun getInstance(): LoadingState =
            instance ?: synchronized(this) {
                instance ?: LoadingState().also { instance = it }
            }
    }
}
