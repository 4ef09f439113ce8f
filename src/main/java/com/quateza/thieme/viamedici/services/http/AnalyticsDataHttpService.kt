/*
 * Sends analytics events as JSON to the delivery server, or keeps them in shared preferences while
 * the device is offline and uploads them together later. The event overloads build an
 * AnalyticsData.Request, format the timestamp as a UTC string and serialize the request with Gson,
 * then hand the string to the body overload. That overload either posts it at once or appends it
 * to a JSON array of bodies stored under one preference key. sendBatch reads that array back,
 * posts every stored body in one request and trims the array only after the server reports
 * success.
 */
package com.quateza.thieme.viamedici.services.http

import android.content.Context
import android.util.Log

import com.android.volley.Request
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.enums.AnalyticsDataStatusCode
import com.quateza.thieme.viamedici.interfaces.http.AnalyticsData
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AnalyticsDataHttpService {
    companion object {
        const val TAG = "AnalyticsDataHttpService"

        fun send(
            context: Context,
            actionType: String,
            event: String,
            statusCode: AnalyticsDataStatusCode,
            subjectType: String,
            timestamp: Date
        ) {
            // Events without a module are sent with a null module asset id and a null module slug.
            return send(context, actionType, event, statusCode, subjectType, timestamp, null, null)
        }

        fun send(
            context: Context,
            actionType: String,
            event: String,
            statusCode: AnalyticsDataStatusCode,
            subjectType: String,
            timestamp: Date,
            moduleAssetId: String?,
            moduleSlug: String?
        ) {

            // A new formatter is built on each call, so no formatter instance is shared between
            // threads; the locale comes from a string resource.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale(context.getString(R.string.text_local_language)))
            // With UTC the X pattern prints Z, so the text ends in milliseconds followed by Z, as
            // in T08:05:03.250Z.
            sdf.timeZone = TimeZone.getTimeZone("UTC")

            val body = Gson().toJson(
                AnalyticsData.Request(
                    actionType,
                    event,
                    statusCode.value,
                    subjectType,
                    sdf.format(timestamp),
                    moduleAssetId,
                    moduleSlug
                )
            )

            send(context, body)
        }

        /**
         * Online, the body goes out as one POST whose success and error are both ignored and show
         * no message, and a body that fails this way is not queued. Offline, the body joins the
         * stored queue that sendBatch later empties.
         */
        fun send(
            context: Context,
            body: String
        ) {
            if (Utils.isOnline(context)) {
                val httpService = HttpService()
                httpService.ajax(
                    Request.Method.POST,
                    context,
                    Utils.getEnvironmentSpecificAssetId(context, "url_delivery") + "/usst/event",
                    null,
                    body.toByteArray(),
                    onSuccess = {

                    },
                    onError = null,
                    showErrorMessage = false
                )
            }else {
                // Offline: queue the request body for a later batch upload
                val sharedPref = Utils.getSharedPreferences(context)
                // The queue is a JSON array of body strings in arrival order, and an absent key
                // reads as an empty array.
                val json = sharedPref.getString(context.getString(R.string.pref_analytics_data_request_array), "[]")
                val requestArray = Gson().fromJson<ArrayList<String>>(json, object : TypeToken<ArrayList<String>>() {}.type)
                requestArray.add(body)
                sharedPref.edit().putString(context.getString(R.string.pref_analytics_data_request_array), Gson().toJson(requestArray)).apply()
            }
        }

        /**
         * Does nothing while offline or when the stored queue is empty; otherwise it sends every
         * stored body in one request.
         */
        fun sendBatch(
            context: Context
        ) {
            if (Utils.isOnline(context)) {
                val body = AnalyticsData.BatchRequest(ArrayList())

                val sharedPref = Utils.getSharedPreferences(context)
                val json = sharedPref.getString(context.getString(R.string.pref_analytics_data_request_array), "[]")
                val requestArray = Gson().fromJson<ArrayList<String>>(json, object : TypeToken<ArrayList<String>>() {}.type)
                if (requestArray.isNotEmpty()) {
                    requestArray.forEach {
                        // Each stored string is parsed back into a Request, so every queued string
                        // is expected to be a serialized Request.
                        body.requests.add(Gson().fromJson(it, AnalyticsData.Request::class.java))
                    }
                    val bodyStr = Gson().toJson(body)

                    val urlString = Utils.getEnvironmentSpecificAssetId(context, "url_delivery")
                    Log.d(TAG, "POST ${URLDecoder.decode("${urlString}/usst/event/batch")}; body: $bodyStr")
                    // Example: if three bodies are sent and two more are queued before the
                    // response arrives, the queue holds five, and dropping the first three leaves
                    // the two new ones.
                    val httpService = HttpService()
                    // The sent bodies are removed only in the success callback. After an error the stored
                    // bodies stay for the next call.
                    httpService.ajax(
                        Request.Method.POST,
                        context,
                        "${urlString}/usst/event/batch",
                        null,
                        body = bodyStr.toByteArray(),
                        onSuccess = {
                            // Only the sent bodies leave the queue; bodies queued meanwhile stay.
                            val queued = Gson().fromJson<ArrayList<String>>(sharedPref.getString(context.getString(R.string.pref_analytics_data_request_array), "[]"), object : TypeToken<ArrayList<String>>() {}.type)
                            sharedPref.edit().putString(context.getString(R.string.pref_analytics_data_request_array), Gson().toJson(queued.drop(requestArray.size))).apply()
                        },
                        onError = null,
                        showErrorMessage = false
                    )
                }
            }
        }
    }
}
