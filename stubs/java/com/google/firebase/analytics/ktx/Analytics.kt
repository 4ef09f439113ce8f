// Stand-in for the Kotlin extensions of Firebase Analytics (firebase-analytics-ktx), not served
// here, with only the member the app calls. `Firebase` itself is the served one of
// firebase-common-ktx.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = instance
