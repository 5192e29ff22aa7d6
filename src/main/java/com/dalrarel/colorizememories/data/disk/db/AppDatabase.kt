/*
 * Declares the Room database at schema version 1 with a single entity and exposes its
 * SubscriptionDao. The companion holds one shared instance in a volatile field.
 */
package com.dalrarel.colorizememories.data.disk.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.model.BillingManager
import app.subscriptions.dao.SubscriptionDao

@Database(entities = [BillingManager::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        @JvmField
        @Volatile
        var instance: AppDatabase? = null
    }
    abstract fun dao(): SubscriptionDao
}
