package com.dalrarel.colorizememories.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the hosting activity's default ViewModel factory on each call, so view models are
 * created at activity scope. It throws if the fragment is detached.
 */
class DefaultFactoryProvider constructor(val fragment: Fragment): () -> ViewModelProvider.Factory{
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
