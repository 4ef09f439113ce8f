// Stand-in for Firebase Crashlytics (crash reports to Google's servers), not served here, with
// only the members the app calls. It records to the log what it is given, and only while
// collection is enabled; collection is off until the cookie consent switches it on.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private var collectionEnabled = false

    /** Keys that go with the next recorded exception. */
    private val customKeys = LinkedHashMap<String, String>()

    @Synchronized
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
        Log.i(TAG, "collection enabled: $enabled")
    }

    /** Used by the ktx KeyValueBuilder. */
    @Synchronized
    internal fun setCustomKey(key: String, value: String) {
        if (collectionEnabled) {
            customKeys[key] = value
        }
    }

    @Synchronized
    fun recordException(throwable: Throwable) {
        if (collectionEnabled) {
            Log.i(TAG, "recordException keys=$customKeys", throwable)
        }
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
