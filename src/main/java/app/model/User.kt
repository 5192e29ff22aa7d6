/*
 * Models a Firestore user document and names its field keys. Map-based writers use these keys, so
 * each key must match its property name. The server fills in dates that are written as null.
 */
package app.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * A user document in the [COLLECTION] collection.
 */
data class User(
    val fcmTokens: List<String>? = null,
    var monthlyCloudImages: Int? = 0,
    @ServerTimestamp val createdAt: Date? = null,
    @ServerTimestamp val updatedAt: Date? = null
) {
    companion object {
        const val COLLECTION = "users"
        const val FCM_TOKENS_KEY = "fcmTokens"
        const val MONTHLY_CLOUD_IMAGES_KEY = "monthlyCloudImages"
        const val CREATED_AT_KEY = "createdAt"
        const val UPDATED_AT_KEY = "updatedAt"
    }
}
