/*
 * Wraps two server calls made through HttpService.ajax against the environment's delivery base
 * URL. Each call parses the JSON response with Gson and hands the parsed result to onSuccess. Each
 * passes any VolleyError to the optional onError and forwards showErrorMessage unchanged.
 */
package com.quateza.thieme.viamedici.services.http

import android.content.Context

import com.android.volley.Request
import com.android.volley.VolleyError
import com.quateza.thieme.viamedici.enums.ExonSearchType
import com.quateza.thieme.viamedici.enums.SpecialNavigationType
import com.quateza.thieme.viamedici.interfaces.http.ExonInformation
import com.quateza.thieme.viamedici.interfaces.http.ExonLink
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson

import java.util.Locale

class ExonHttpService {
    companion object {
        const val TAG = "ExonHttpService"

        /**
         * Posts with no query parameters and no body, so all input is carried in the path. The
         * special type's value is upper-cased with Locale.ROOT, so the result does not depend on
         * the device language; a value of abc becomes ABC.
         */
        fun startExonSession(
            navigationId: String,
            assetId: String,
            specialType: SpecialNavigationType,
            context: Context,
            onSuccess: ((result: ExonInformation) -> Unit),
            onError: ((error: VolleyError) -> Unit)? = null,
            showErrorMessage: Boolean = true
        ) {

            val urlExonHttp = Utils.getEnvironmentSpecificAssetId(context, "url_delivery")
            val httpService = HttpService()

            httpService.ajax(
                Request.Method.POST,
                context,
                "${urlExonHttp}/study-planner/start-exon-session/$navigationId/$assetId/${specialType.value.uppercase(Locale.ROOT)}",
                null,
                null,
                onSuccess = { json ->
                    val result = Gson().fromJson(json, ExonInformation::class.java)

                    onSuccess(result)
                },
                onError = {
                    onError?.invoke(it)
                },
                showErrorMessage = showErrorMessage
            )
        }

        /**
         * Searches by question id when type is ExonSearchType.id and by keyword for every other
         * type, sending value as the term query parameter. Only the first result entry is passed
         * on, or null when the response lists none.
         */
        fun resolveExonSearchlink(type: ExonSearchType, value: String,
            context: Context,
            onSuccess: ((result: ExonLink.ExonLinkResultEntry?) -> Unit),
            onError: ((error: VolleyError) -> Unit)? = null,
            showErrorMessage: Boolean = true
        ) {
            val params: HashMap<String, String> = hashMapOf()

            val urlExonHttp = Utils.getEnvironmentSpecificAssetId(context, "url_delivery")
            val httpService = HttpService()

            val urlString = "${urlExonHttp}${if (type == ExonSearchType.id) "/data/app/search/question-id" else "/data/app/search/keyword"}"
            params["term"] = value

            httpService.ajax(
                Request.Method.GET,
                context,
                urlString,
                params,
                null,
                onSuccess = { json ->
                    val result = Gson().fromJson(json, ExonLink.ExonLinkResults::class.java)
                    onSuccess(result.entries.getOrNull(0))
                },
                onError = {
                    onError?.invoke(it)
                },
                showErrorMessage = showErrorMessage
            )
        }
    }
}
