/*
 * Owns the shared executors and hands out repositories, the billing lifecycle and preferences
 * through getters that build or fetch singletons on each access. The purchase view model getter
 * chains the others: it creates the Room database once, wraps it in a subscription repository on
 * the disk executor, and combines that with the memory repository and billing lifecycle. At
 * startup it records device RAM in analytics, turns on crash collection, and loads remote config
 * defaults from an XML resource before fetching remote values.
 */
package com.dalrarel.colorizememories

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import app.AppExecutors
import app.model.PurchaseViewModel
import app.data.LoadingState
import app.data.MemoryRepository
import app.model.data.functions.CallableFunctions
import app.model.data.functions.CallableFunctionsImpl
import app.subscriptions.SubscriptionRepository

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.dalrarel.colorizememories.billing.BillingClientLifecycle
import com.dalrarel.colorizememories.data.disk.db.AppDatabase

import androidx.room.Room

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ColorizeMemoriesApplication : Application() {


    /**
     * Created in init, so it is set before any getter below reads its pools.
     */
    val executors: AppExecutors

    private val callableFunctions: CallableFunctions
        get() {
            // The first check skips the lock once the instance exists; the repeated check inside
            // synchronized stops two threads that both saw null from each creating one.
            return CallableFunctions.INSTANCE ?: synchronized(CallableFunctions) {
                CallableFunctions.INSTANCE
                    ?: CallableFunctionsImpl().also { CallableFunctions.INSTANCE = it }
            }
        }

    val webDataSource: MemoryRepository
        get() {
            val functions = callableFunctions
            // Runs on every access; whether the same repository comes back is up to getInstance.
            return MemoryRepository.getInstance(
                        executors.workerPool,
                        functions
                    )
        }

    val billingClientLifecycle: BillingClientLifecycle
        get() {
            return BillingClientLifecycle.getInstance(this)
        }

    val preferences: SharedPreferences
        get() {
            return applicationContext.getSharedPreferences(
                "main_preferences",
                Context.MODE_PRIVATE
            )
        }

    val repository: PurchaseViewModel
        get() {
            val loadingState = LoadingState.getInstance()
            // Same double-checked pattern as callableFunctions, so only one Room database is built
            // per process even when several threads ask at once.
            val database = AppDatabase.instance ?: synchronized(AppDatabase) {
                AppDatabase.instance ?: run {
                    val databaseBuilder = Room.databaseBuilder(
                        applicationContext,
                        AppDatabase::class.java,
                        "colorizememories-db"
                    )
                    // Falls back to a destructive migration
                    databaseBuilder.fallbackToDestructiveMigration()
                    // With the destructive fallback, a schema version change that has no matching
                    // migration wipes the stored data instead of failing; the built database is
                    // stored before the lock is released.
                    databaseBuilder.build().also { AppDatabase.instance = it }
                }
            }
            val localDataSource = SubscriptionRepository.getInstance(
                        executors.diskIO,
                        database
                    )
            val memoryRepository = webDataSource
            val lifecycle = billingClientLifecycle
            return PurchaseViewModel.getInstance(
                        loadingState,
                        localDataSource,
                        memoryRepository, lifecycle
                    )
        }

    init {
        executors = AppExecutors()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the companion's lateinit field is ready for the calls below; reading
        // it before onCreate has run throws.
        analytics = FirebaseAnalytics.getInstance(this)
        val am =
            applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(memoryInfo)
        // totalMem is in bytes, and dividing by 0x100000 gives whole mebibytes, truncated:
        // 4,294,967,296 bytes becomes 4096.
        val totalMemory = memoryInfo.totalMem / 0x100000
        Log.d("ColorizeMemoriesApp", "Total RAM: $totalMemory")
        analytics.setUserProperty(
            "device_total_ram",
            totalMemory.toString()
        )
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        val remoteConfig = Firebase.remoteConfig
        // Minimum fetch interval of one hour
        remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build())

        // Reads the key/value entries of the remote config defaults XML
        val context = applicationContext
        val defaults = HashMap<String, String>()
        try {
            val resources = context.resources
            if (resources == null) {
                Log.e(
                    "FirebaseRemoteConfig",
                    "Could not find the resources of the current context while trying to set defaults from an XML."
                )
            } else {
                val xml = resources.getXml(R.xml.remote_config_defaults)
                var eventType = xml.eventType
                var tagName: String? = null
                var key: String? = null
                var value: String? = null
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Remembers the open tag so the text that follows can be routed to key or
                        // value.
                        tagName = xml.name
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Closing an entry commits the pair, e.g.
                        // <entry><key>a</key><value>b</value></entry> maps a to b; a repeated key
                        // overwrites the earlier value.
                        if (xml.name == "entry") {
                            if (key != null && value != null) {
                                defaults[key] = value
                            } else {
                                Log.w(
                                    "FirebaseRemoteConfig",
                                    "An entry in the defaults XML has an invalid key and/or value tag."
                                )
                            }
                            // Cleared so a half-filled entry cannot carry its key or value into
                            // the next one.
                            key = null
                            value = null
                        }
                        // Cleared on every closing tag, so text after </key> is not taken as more
                        // key text.
                        tagName = null
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        when (tagName) {
                            "key" -> key = xml.text
                            "value" -> value = xml.text
                            else -> Log.w(
                                "FirebaseRemoteConfig",
                                "Encountered an unexpected tag while parsing the defaults XML."
                            )
                        }
                    }
                    eventType = xml.next()
                }
            }
        } catch (e: XmlPullParserException) {
            // Parse errors only log; pairs read before the error stay in defaults and are still
            // applied below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        } catch (e: IOException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        }

        try {
            // The object is discarded; this only tests that the map converts to JSON before it is
            // handed over.
            JSONObject(defaults)
        } catch (e: JSONException) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e)
            remoteConfig.fetchAndActivate()
            // Defaults that cannot become JSON are not applied; fetchAndActivate() still runs here,
            // as on the normal path.
            return
        }
        // An empty map is still passed when no resources were found or nothing parsed;
        // fetchAndActivate then fetches remote values no more often than the one-hour interval
        // allows.
        remoteConfig.setDefaultsAsync(defaults as Map<String, Any>)
        remoteConfig.fetchAndActivate()
    }

    companion object {
        lateinit var analytics: FirebaseAnalytics
    }
}
