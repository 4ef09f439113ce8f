// Stand-in for Firebase Analytics (events to Google's servers), not served here, with only the
// members the app calls. It records to the log the events it is given, and only while collection
// is enabled; collection is off until the cookie consent switches it on.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {

    private var collectionEnabled = false

    @Synchronized
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
        Log.i(TAG, "collection enabled: $enabled")
    }

    @Synchronized
    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) {
            @Suppress("DEPRECATION")
            val values = params?.keySet()?.sorted()?.joinToString { "$it=${params.get(it)}" }
            Log.i(TAG, "logEvent $name {${values ?: ""}}")
        }
    }

    private companion object {
        const val TAG = "FirebaseAnalytics"
    }
}
