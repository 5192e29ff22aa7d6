package app

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 * Note that only one observer is going to be notified of changes.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Set by setValue and cleared by the first wrapper that delivers, so each value reaches at
     * most one observer.
     */
    private val pending = AtomicBoolean(false)

    // this will only send the data to one observer!
    @MainThread
    override fun observe( owner: LifecycleOwner,  observer: Observer<in T>) {

        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")
        }

        // Pass on a value only if it was set since the last delivery
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue( value: T?) {
        // Set before super.setValue, which dispatches at once to active observers; set after, they
        // would skip this value.
        pending.set(true)
        super.setValue(value)
    }
}
