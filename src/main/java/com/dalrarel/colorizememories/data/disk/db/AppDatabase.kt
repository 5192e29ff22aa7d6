package com.dalrarel.colorizememories.data.disk.db

import colorize.app.core.data.disk.db.SubscriptionDao
import g.x.g_2

abstract class AppDatabase : g_2() {
    companion object {
        @JvmField
        @Volatile
        var instance: AppDatabase? = null
    }
    abstract fun dao(): SubscriptionDao
}
