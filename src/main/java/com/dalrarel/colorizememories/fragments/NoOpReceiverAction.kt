/*
 * A back-pressed action that does nothing, shared through one static instance so callers need not
 * create their own.
 */
package com.dalrarel.colorizememories.fragments

import androidx.activity.OnBackPressedCallback

class NoOpReceiverAction : (OnBackPressedCallback) -> Unit{
    override fun invoke(p1: OnBackPressedCallback) {}
    companion object {
        @JvmField
        val instance: NoOpReceiverAction = NoOpReceiverAction()
    }
}
