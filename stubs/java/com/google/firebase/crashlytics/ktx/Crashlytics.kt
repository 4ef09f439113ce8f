// Stand-in for the Kotlin extensions of Firebase Crashlytics (firebase-crashlytics-ktx), not
// served here, with only the members the app calls. `Firebase` itself is the served one of
// firebase-common-ktx.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()

fun FirebaseCrashlytics.setCustomKeys(init: KeyValueBuilder.() -> Unit) {
    KeyValueBuilder(this).init()
}

class KeyValueBuilder(private val crashlytics: FirebaseCrashlytics) {
    fun key(key: String, value: String) = crashlytics.setCustomKey(key, value)

    fun key(key: String, value: Int) = crashlytics.setCustomKey(key, value.toString())
}
