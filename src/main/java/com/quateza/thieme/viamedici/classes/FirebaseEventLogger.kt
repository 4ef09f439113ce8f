/*
 * Sends Firebase Analytics events, first adding user, module and metadata attributes to the given
 * bundle when a logged-in user is stored. The user is read as JSON from encrypted preferences and
 * parsed with Gson into User.Response. Without a stored user, or if parsing yields null, the
 * bundle is sent unchanged. The caller's bundle is modified in place, so the added keys stay on it
 * after the call.
 */
package com.quateza.thieme.viamedici.classes

import android.content.Context
import android.os.Bundle
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.database.GoogleAnalyticsMetaData
import com.quateza.thieme.viamedici.interfaces.database.Module
import com.quateza.thieme.viamedici.interfaces.http.User
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

class FirebaseEventLogger {
    companion object {
        const val TAG = "FirebaseEventLogger"

        fun logEvent(
            context: Context,
            firebaseAnalytics: FirebaseAnalytics,
            eventName: String,
            bundle: Bundle
        ) {
            // Delegates with no module and no metadata, so only user attributes can be added.
            logEvent(context, firebaseAnalytics, eventName, bundle, null, null)
        }

        fun logEvent(
            context: Context,
            firebaseAnalytics: FirebaseAnalytics,
            eventName: String,
            bundle: Bundle,
            module: Module?,
            googleAnalyticsMetaData: ArrayList<GoogleAnalyticsMetaData>?
        ) {
            val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(context)
            val loggedInUser =
                encryptedSharedPreferences.getString(context.getString(R.string.pref_logged_in_user), "")

            // An empty string is the default for a missing preference, so logged-out users get no
            // extra attributes; the event is still logged at the end.
            if (loggedInUser != "") {
                val userJson = Gson().fromJson(loggedInUser, User.Response::class.java)

                if (userJson != null) {
                    // A null or empty subscriptionType maps to anonymous, exactly PREMIUM maps to
                    // premium, and any other value maps to free.
                    bundle.putString(
                        "userType",
                        if (userJson.subscriptionType.isNullOrEmpty()) "anonymous" else if (userJson.subscriptionType == "PREMIUM") "premium" else "free"
                    )

                    // Only the first study entry is reported; a missing site or field becomes an
                    // empty string.
                    if (!userJson.person.studyInfo.isNullOrEmpty()) {
                        bundle.putString(
                            "university",
                            userJson.person.studyInfo[0].siteOfStudy ?: ""
                        )
                        bundle.putString(
                            "universitySubject",
                            userJson.person.studyInfo[0].fieldOfStudy ?: ""
                        )
                        // A null semester becomes the empty string before toString, so the value
                        // is never the text null.
                        bundle.putString(
                            "universitySemesterInSubject",
                            (userJson.person.studyInfo[0].semesterInSubject ?: "").toString()
                        )
                    }

                    // Only the first group's name is sent as the institution.
                    if (!userJson.groups.isNullOrEmpty()) {
                        bundle.putString("institution", userJson.groups[0].name)
                    }

                    if (module != null) {
                        bundle.putString(
                            "title",
                            module.title
                        )
                        bundle.putString(
                            "area",
                            module.area
                        )
                    }

                    // Titles are grouped by the types topic, subtopic and subject, and each group
                    // is joined with single spaces; for example, topics Heart and Lung give "Heart
                    // Lung". An empty group adds no key.
                    if (!googleAnalyticsMetaData.isNullOrEmpty()) {
                        val topics = googleAnalyticsMetaData.filter { item -> item.type == "topic" }
                        if (topics.isNotEmpty()) {
                            bundle.putString(
                                "topic",
                                topics.map { it.title }.joinToString(separator = " ")
                            )
                        }

                        val subTopics =
                            googleAnalyticsMetaData.filter { item -> item.type == "subtopic" }
                        if (subTopics.isNotEmpty()) {
                            bundle.putString(
                                "subTopic",
                                subTopics.map { it.title }.joinToString(separator = " ")
                            )
                        }

                        val subjects =
                            googleAnalyticsMetaData.filter { item -> item.type == "subject" }
                        if (subjects.isNotEmpty()) {
                            bundle.putString(
                                "subject",
                                subjects.map { it.title }.joinToString(separator = " ")
                            )
                        }
                    }
                }
            }

            // Runs whether or not the bundle was enriched.
            firebaseAnalytics.logEvent(eventName, bundle)
        }
    }
}
