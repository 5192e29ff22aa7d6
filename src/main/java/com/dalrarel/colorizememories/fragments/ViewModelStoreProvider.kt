package com.dalrarel.colorizememories.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Returns the host activity's ViewModelStore, so fragments share view models at activity scope. It
 * throws when the fragment is detached.
 */
class ViewModelStoreProvider constructor(val fragment: Fragment): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
