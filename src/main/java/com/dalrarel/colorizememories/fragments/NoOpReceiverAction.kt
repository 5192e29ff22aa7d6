package com.dalrarel.colorizememories.fragments

import g.a.b

/**
 * Ignores its argument; it holds no state, so one shared instance is enough.
 */
class NoOpReceiverAction : (b) -> Unit{
    override fun invoke(p1: b) {}
    companion object {
        @JvmField
        val instance: NoOpReceiverAction = NoOpReceiverAction()
    }
}
