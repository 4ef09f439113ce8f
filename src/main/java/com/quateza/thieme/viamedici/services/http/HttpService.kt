/*
 * Sends Volley string requests that carry a bearer token from encrypted shared preferences,
 * refreshing the token first when it has expired. ajax checks login state, builds the request
 * through createStringRequest, and either queues it straight away or asks LoginService for a new
 * token and then queues a rebuilt request. getValidAccessToken and getErightsSessionId reuse the
 * stored token until its expiry time passes. handleHttpError is used by every request's error
 * listener: it shows a dialog for connection, timeout or server errors, with an optional retry,
 * and shows a re-login fragment on a 401.
 */
package com.quateza.thieme.viamedici.services.http

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MyVolley
import com.quateza.thieme.viamedici.interfaces.http.Error
import com.quateza.thieme.viamedici.ui.LoginActivity
import com.quateza.thieme.viamedici.ui.fragments.LoginAgainFragment
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.gson.Gson
import java.net.URLDecoder
import java.net.URLEncoder

class HttpService {

    companion object {
        private const val TAG = "HttpService"

        /**
         * The error is always logged. A dialog appears only when showErrorMessage is true, the
         * context is an Activity and the status is not 401. onError is called only when OK is
         * pressed; createStringRequest passes null for it, so it is not called twice.
         */
        fun handleHttpError(
            context: Context,
            volleyError: VolleyError,
            showErrorMessage: Boolean?,
            onError: Response.ErrorListener?,
            stringRequest: StringRequest?
        ) {
            Log.e(TAG, "HTTP-Error", volleyError)
            // A missing networkResponse does not count as a 401, so connection and timeout errors,
            // which have no response, can reach the dialog.
            if (showErrorMessage == true && context is Activity && volleyError.networkResponse?.statusCode !=401) {
                val builder = AlertDialog.Builder(context)

                if (volleyError is NoConnectionError) {
                    builder.setTitle(R.string.text_no_connection)
                        .setMessage(R.string.text_no_connection_message)
                        .setNegativeButton(R.string.action_ok) { _, _ ->
                            onError?.onErrorResponse(volleyError)
                        }
                    // A retry button appears only when a request is supplied, and it re-queues
                    // that same request object.
                    stringRequest?.let {
                        builder.setPositiveButton(R.string.text_question_no_connection_try_again) { _, _ ->
                            MyVolley.getInstance(context).addToRequestQueue(stringRequest)
                        }
                    }

                } else if (volleyError is TimeoutError) {
                    builder.setTitle(R.string.text_timeout)
                        .setMessage(R.string.text_timeout_message)
                        .setNegativeButton(R.string.action_ok) { _, _ ->
                            onError?.onErrorResponse(volleyError)
                        }

                    stringRequest?.let {
                        builder.setPositiveButton(R.string.text_question_timeout_try_again) { _, _ ->
                            MyVolley.getInstance(context).addToRequestQueue(stringRequest)
                        }
                    }

                } else {
                    // Errors without a response, and statuses not handled below, keep the error's
                    // toString as both texts.
                    var message: String? = volleyError.toString()
                    var title: String? = volleyError.toString()

                    if (volleyError.networkResponse != null) {
                        // A 400 error with a JSON body is parsed as Error.Response. The builder
                        // below shows `message` as the dialog title and `title` as its text.
                        if (volleyError.networkResponse.statusCode == 400) {
                            title = volleyError.networkResponse.statusCode.toString()

                            if (volleyError.networkResponse.data != null && String(volleyError.networkResponse.data).startsWith("{")) {
                                val response = Gson().fromJson(
                                    String(volleyError.networkResponse.data),
                                    Error.Response::class.java
                                )
                                message = response.error
                                title = response.error_description
                            }

                        } else {
                            // A 500 error, for example, gives "ERROR: 500", which is also placed
                            // into the install-assets failure string.
                            message = String.format("ERROR: %s", volleyError.networkResponse.statusCode)
                            title = context.getString(
                                R.string.text_install_assets_failed_with_reason, String.format("ERROR: %s", volleyError.networkResponse.statusCode)
                            )
                        }
                    }

                    Log.e(TAG, String.format("ERROR: %s", title))

                    builder
                        .setCancelable(false)
                        .setTitle(message)
                        .setMessage(title)
                        .setNegativeButton(R.string.action_ok) { _, _ ->
                            onError?.onErrorResponse(volleyError)
                        }
                }

                // Showing a dialog on an activity that is already finishing is skipped, because
                // the dialog can no longer be attached to it.
                if (!context.isFinishing) {
                    builder.create().show()
                }

            } else if (volleyError.networkResponse?.statusCode == 401 && context is FragmentActivity) {
                // This runs for any 401 when the context can host fragments, whatever
                // showErrorMessage is. onError is not called in this case.
                LoginAgainFragment().show(context.supportFragmentManager, TAG)
            }
        }
    }

    /**
     * The timeout is 60 s with one retry. With a backoff multiplier of 1, Volley's
     * DefaultRetryPolicy doubles the timeout for that retry, so it waits 60 s and then 120 s.
     */
    private val socketTimeoutMs = 60000
    private val httpRetryPolicy = DefaultRetryPolicy(
        socketTimeoutMs,
        1,
        1f
    )

    /**
     * Logs in again with the stored username and password and returns whatever LoginService.login
     * returns. Missing credentials become "" rather than null, so `!!` does not throw on them.
     */
    fun getNewAccessToken(
        context: Context,
        onSuccess: Response.Listener<Boolean>,
        onError: Response.ErrorListener?,
        showErrorMessage: Boolean?
    ): StringRequest? {
        val sharedPreferences = Utils.getEncryptedSharedPreferences(context)
        val username = sharedPreferences.getString(context.getString(R.string.pref_username), "")!!
        val password = sharedPreferences.getString(context.getString(R.string.pref_password), "")!!

        val loginService = LoginService()
        return loginService.login(context, username, password, { onSuccess.onResponse(it) }, {
            Log.e(TAG, "failed to get new accessToken from Auth Service")
            it.printStackTrace()

            FirebaseCrashlytics.getInstance().setCustomKeys {
                key("error_reason", "Get new access token")
                key("error_message", it.message ?: "")
            }
            FirebaseCrashlytics.getInstance().recordException(it)

            // The order of these checks matters. Network failures, failures on the login screen
            // and contexts that cannot host fragments go to onError. Any other FragmentActivity
            // gets the re-login fragment instead, and onError is not called.
            if (it is TimeoutError || it is NoConnectionError) {
                onError?.onErrorResponse(it)
            } else if (context is LoginActivity) {
                onError?.onErrorResponse(it)
            } else if (context is FragmentActivity) {
                LoginAgainFragment().show(context.supportFragmentManager, TAG)
            } else {
                onError?.onErrorResponse(it)
            }
        }, showErrorMessage == true)
    }

    /**
     * The stored expiry is compared with currentTimeMillis, so it is an absolute time in
     * milliseconds. A missing expiry defaults to 0 and therefore always counts as expired.
     */
    private fun getNonExpiredToken(context: Context): String? {
        val sharedPreferences = Utils.getEncryptedSharedPreferences(context)
        val expiresIn = sharedPreferences.getLong(context.getString(R.string.pref_expires_in), 0)
        val accessToken = sharedPreferences.getString(context.getString(R.string.pref_access_token), "")

        if (System.currentTimeMillis() > expiresIn || accessToken == "") {
            return null
        }

        return accessToken
    }

    /**
     * Calls onSuccess with the stored token when it is still valid. Otherwise it refreshes the
     * token first, and onError is called only through getNewAccessToken's failure paths.
     */
    fun getValidAccessToken(
        context: Context,
        onSuccess: Response.Listener<String?>,
        onError: Response.ErrorListener?,
        showErrorMessage: Boolean = true
    ) {
        val token = getNonExpiredToken(context)
        if (token == null) {
            getNewAccessToken(context, {
                // After the refresh the token is read again from preferences rather than taken
                // from the login result, so onSuccess can receive null if no valid token was
                // stored.
                onSuccess.onResponse(getNonExpiredToken(context))
            }, onError, showErrorMessage)
        } else {
            onSuccess.onResponse(token)
        }
    }

    /**
     * Error dialogs are turned off here. For a scope of "openid erights:abc" the result is "abc";
     * the result is null when there is no token or no erights entry.
     */
    fun getErightsSessionId(
        context: Context,
        onSuccess: Response.Listener<String?>,
        onError: Response.ErrorListener? = null
    ) {
        getValidAccessToken(context, { token ->
            var sessionId: String? = null

            if (token != null) {
                // the session id is carried in the token payload's scope as "erights:<id>"
                val tokenParts = token.split(".")
                // The payload is the second dot-separated segment. A token without a dot yields a
                // null session id.
                if (tokenParts.size > 1) {
                    val base64DecodedTokenData = tokenParts[1].decodeBase64()
                    val tokenData = Gson().fromJson(base64DecodedTokenData, TokenData::class.java)
                    val tokenScope = tokenData.scope
                    sessionId = tokenScope
                        ?.split(" ")
                        ?.filter { it.startsWith("erights:") }
                        ?.firstOrNull()
                        ?.substringAfter("erights:")
                }
            }

            onSuccess.onResponse(sessionId)
        }, onError, false)
    }

    /**
     * The access token is read when the request is built, so the Authorization header carries the
     * value stored at that moment. This is why ajax rebuilds the request after a refresh.
     */
    private fun createStringRequest(
        method: Int,
        context: Context,
        url: String,
        params: HashMap<String, String>?,
        body: ByteArray?,
        onSuccess: Response.Listener<String>,
        onError: Response.ErrorListener?,
        showErrorMessage: Boolean?
    ): StringRequest {
        val sharedPreferences = Utils.getEncryptedSharedPreferences(context)
        val accessToken = sharedPreferences.getString(context.getString(R.string.pref_access_token), "")

        var urlFull = url
        // Values are URL-encoded but keys are not: {q: "a b"} gives url?q=a+b. The order of the
        // pairs follows HashMap iteration order.
        params?.let { paramMap ->
            var separator = "?"
            for ((key, value) in paramMap) {
                urlFull += separator + key + "=" + URLEncoder.encode(value, "utf-8")
                if (separator == "?") {
                    separator = "&"
                }
            }
        }

        Log.d(TAG, "${when (method) { Request.Method.GET -> "GET"; Request.Method.POST -> "POST"; Request.Method.PUT -> "PUT"; Request.Method.DELETE -> "DELETE"; else -> "UNDEFINED" }} ${URLDecoder.decode(urlFull)}")

        val responseListener = Response.Listener<String> { response ->
            onSuccess.onResponse(response)
        }

        // a fresh copy of the request, with the same retry policy, is handed over so the error
        // dialog can offer a retry
        val errorListener = Response.ErrorListener { volleyError ->
            handleHttpError(context, volleyError, showErrorMessage, null, createStringRequest(method, context, url, params, body, onSuccess, onError, showErrorMessage).apply { retryPolicy = httpRetryPolicy })
            // onError fires right after handleHttpError returns, without waiting for the user to
            // close the dialog.
            onError?.onErrorResponse(volleyError)
        }

        return object : StringRequest(method, urlFull, responseListener, errorListener) {
            /**
             * Headers are built again each time Volley asks for them, and they always include the
             * app version from the package info.
             */
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer $accessToken"

                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                headers["X-App-Type"] = "via_medici"
                headers["X-App-Version"] = pInfo.versionName

                return headers
            }

            override fun getParams(): MutableMap<String, String>? {
                return params ?: HashMap()
            }

            /**
             * Without a raw body, Volley form-encodes getParams, so params are sent both in the
             * query and in the body. An empty map gives null from super, which becomes an empty
             * array here.
             */
            override fun getBody(): ByteArray {
                return body ?: super.getBody() ?: ByteArray(0)
            }

            /**
             * A raw body is always labelled as JSON, while form bodies keep Volley's default
             * content type.
             */
            override fun getBodyContentType(): String {
                return if (body != null) "application/json" else super.getBodyContentType()
            }
        }
    }

    /**
     * Returns null when the request is skipped. When the token has expired, it returns the
     * token-refresh request instead of the API request.
     */
    fun ajax(
        method: Int,
        context: Context,
        url: String,
        params: HashMap<String, String>?,
        body: ByteArray?,
        onSuccess: Response.Listener<String>,
        onError: Response.ErrorListener?,
        showErrorMessage: Boolean?
    ): Request<*>? {
        val sharedPreferences = Utils.getEncryptedSharedPreferences(context)

        // URLs containing "users/me" are still sent while logged out.
        if (!Utils.isLoggedIn(context) && !url.contains("users/me")) {
            Log.d(TAG, "User not logged in, ignore Ajax Request")
            return null
        } else if (sharedPreferences.getString(context.getString(R.string.pref_access_token), "") == "") {
            val loginIntent = Intent(context, LoginActivity::class.java)
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(loginIntent)
            if (context is Activity) {
                context.finish()
            }
            return null
        } else {
            val stringRequest = createStringRequest(method, context, url, params, body, onSuccess, onError, showErrorMessage)
            stringRequest.retryPolicy = httpRetryPolicy

            val expiresIn = sharedPreferences.getLong(context.getString(R.string.pref_expires_in), 0)

            // An expired token is refreshed first. The request is then rebuilt so that its header
            // picks up the new token.
            return if (System.currentTimeMillis() > expiresIn) {
                getNewAccessToken(context, {
                    val otherStringRequest = createStringRequest(method, context, url, params, body, onSuccess, onError, showErrorMessage)
                    otherStringRequest.retryPolicy = httpRetryPolicy
                    MyVolley.getInstance(context).addToRequestQueue(otherStringRequest)
                }, onError, showErrorMessage == true)
            } else {
                MyVolley.getInstance(context).addToRequestQueue(stringRequest)
                stringRequest
            }
        }
    }
}
