/*
 * Signs a user in against an OAuth token endpoint, stores the resulting credentials, and signs
 * them out again. `login` posts a password-grant form with a Basic client header. On success it
 * writes the username, password, access token and absolute expiry time into encrypted preferences,
 * and reports whether the account differs from the one stored before. `startLoginProcess` chains
 * `login`, a GET of `/users/me`, `Utils.getLicense` and `Utils.syncData`, then opens the next
 * screen; each failure hides the spinner and shows the button again. `logout` drops the token,
 * deletes the downloaded assets zip, cancels any pending download and returns to `MainActivity`;
 * both it and a finished login cast the context to `Activity`, so callers must pass one.
 */
package com.quateza.thieme.viamedici.services.http

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MyVolley
import com.quateza.thieme.viamedici.enums.AnalyticsDataStatusCode
import com.quateza.thieme.viamedici.interfaces.http.Login
import com.quateza.thieme.viamedici.services.DownloadService
import com.quateza.thieme.viamedici.ui.ChooseUniversityActivity
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.MainActivity
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.gson.Gson
import java.io.File
import java.net.URLDecoder
import java.util.Date

class LoginService {
    companion object {
        const val TAG = "LoginService"
    }

    /**
     * Builds the token request, adds it to the shared Volley queue and returns it. Both listeners
     * run once the server answers.
     */
    fun login(context: Context, username: String, password: String, onSuccess: Response.Listener<Boolean>, onError: Response.ErrorListener, showErrorMessage: Boolean): StringRequest {
        val baseUrl = Utils.getEnvironmentSpecificAssetId(context, "url_auth")
        val url = "$baseUrl/oauth/token"

        Log.d(TAG, "POST ${URLDecoder.decode(url)}")

        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener { response ->
            val loginResponse = Gson().fromJson(response, Login.Response::class.java)

            // `newUser` is true only when the stored username differs. On a first login the stored
            // value falls back to `""`, so any non-empty username counts as new.
            var newUser = false

            val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(context)
            val encryptedSharedPreferencesEditor = encryptedSharedPreferences.edit()

            if (username != encryptedSharedPreferences.getString(context.getString(R.string.pref_username), "")) {
                // clear shared preferences, except environment, last updated, database version and cookie consent
                val sharedPreferences = Utils.getSharedPreferences(context)
                // These four values are read before clearing so they survive a user switch. If
                // they are absent, the defaults apply: environment `"P"`, and `0` or `false` for
                // the rest.
                val databaseVersion = sharedPreferences.getLong(context.getString(R.string.pref_database_version), 0)
                val environment = sharedPreferences.getString(context.getString(R.string.pref_environment), "P")
                val lastUpdated = sharedPreferences.getLong(context.getString(R.string.pref_last_updated), 0)
                val cookieConsentSeen = sharedPreferences.getBoolean(context.getString(R.string.pref_cookie_consent_seen), false)
                sharedPreferences.edit().clear()
                        .putString(context.getString(R.string.pref_environment), environment)
                        .putLong(context.getString(R.string.pref_last_updated), lastUpdated)
                        .putLong(context.getString(R.string.pref_database_version), databaseVersion)
                        .putBoolean(context.getString(R.string.pref_cookie_consent_seen), cookieConsentSeen)
                        .apply()

                // A `SharedPreferences.Editor` applies `clear()` before any puts made in the same
                // edit, so the credentials written below are kept even though they come after this
                // call.
                encryptedSharedPreferencesEditor.clear()
                newUser = true
            }

            encryptedSharedPreferencesEditor.putString(context.getString(R.string.pref_username), username)
            encryptedSharedPreferencesEditor.putString(context.getString(R.string.pref_password), password)
            encryptedSharedPreferencesEditor.putString(context.getString(R.string.pref_access_token), loginResponse.access_token)
            // `expires_in` is taken as seconds and turned into an absolute epoch time in
            // milliseconds. For example, `expires_in = 3600` at time `T` stores `T + 3,600,000`.
            encryptedSharedPreferencesEditor.putLong(context.getString(R.string.pref_expires_in), System.currentTimeMillis() + (loginResponse.expires_in * 1000))
            encryptedSharedPreferencesEditor.apply()

            // `apply()` updates the in-memory preferences at once, so code run by `onSuccess` can
            // already read the new token.
            onSuccess.onResponse(newUser)
        }, Response.ErrorListener { error ->
            onError.onErrorResponse(error)
        }) {
            // Volley encodes these pairs as the request body, using the form content type returned
            // by `getBodyContentType`.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["grant_type"] = "password"
                params["username"] = username
                params["password"] = password
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                // The client name and the environment-specific secret are joined as `name:secret`.
                // `NO_WRAP` keeps the Base64 output on one line, which the header value needs; for
                // example, `"a:b"` becomes `"YTpi"`.
                val authorization = "${context.getString(R.string.auth_basic_user)}:${Utils.getEnvironmentSpecificAssetId(context, "auth_basic_password")}"
                        .toByteArray(Charsets.UTF_8)
                headers["Authorization"] = "Basic ${Base64.encodeToString(authorization, Base64.NO_WRAP)}"
                return headers
            }

            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded"
            }
        }

        MyVolley.getInstance(context).addToRequestQueue(stringRequest)

        return stringRequest
    }

    /**
     * `spinner` and `loginButton` may be null; every visibility change uses `?.`, so the flow also
     * runs without a UI.
     */
    fun startLoginProcess(context: Context, username: String, password: String, spinner: ProgressBar?, loginButton: Button?) {
        spinner?.visibility = View.VISIBLE
        loginButton?.visibility = View.GONE

        // Only an error from the token call opens a dialog. Errors in the later steps just restore
        // the button.
        login(context, username, password, Response.Listener { newUser ->
            Log.d(TAG, "Am I a new user? -> $newUser")

            val url = "${Utils.getEnvironmentSpecificAssetId(context, "url_auth")}/users/me"
            // The raw response body of `/users/me` is stored as a string under
            // `pref_logged_in_user`, next to the logged-in flag.
            HttpService().ajax(Request.Method.GET, context, url, null, null, Response.Listener { user ->
                Utils.getEncryptedSharedPreferences(context).edit()
                        .putBoolean(context.getString(R.string.pref_logged_in), true)
                        .putString(context.getString(R.string.pref_logged_in_user), user)
                        .apply()

                // analytics
                AnalyticsDataHttpService.send(context, "create", "login", AnalyticsDataStatusCode.OK, "session", Date())

                // The license is fetched first; only if that succeeds is data synced, and only
                // after the sync succeeds does navigation happen.
                Utils.getLicense(context, {
                    Utils.syncData(context, { _: String? ->
                        spinner?.visibility = View.GONE

                        // A user seen for the first time on this device goes to university
                        // selection; a returning user goes straight to the home screen.
                        val intent = if (newUser) {
                            Intent(context, ChooseUniversityActivity::class.java)
                        } else {
                            Intent(context, HomeActivity::class.java)
                        }
                        // Clearing the task removes the login screen from the back stack, so Back
                        // does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        context.startActivity(intent)
                        (context as Activity).finish()
                    }, {
                        // A failed sync leaves the user on the login screen, with the button
                        // visible again for a retry.
                        spinner?.visibility = View.GONE
                        loginButton?.visibility = View.VISIBLE
                    }, true)
                }, {
                    spinner?.visibility = View.GONE
                    loginButton?.visibility = View.VISIBLE
                }, true)
            }, Response.ErrorListener {
                spinner?.visibility = View.GONE
                loginButton?.visibility = View.VISIBLE
            }, true)
        }, Response.ErrorListener { error ->
            spinner?.visibility = View.GONE
            loginButton?.visibility = View.VISIBLE

            val alertDialog = AlertDialog.Builder(context)
            when (error) {
                is NoConnectionError -> {
                    // Only connection and timeout failures are reported to Crashlytics. Other
                    // errors, such as rejected credentials, just show the generic login-failed
                    // dialog.
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKeys {
                            key("error_reason", context.getString(R.string.text_no_connection))
                            key("error_message", error.message ?: "")
                        }
                        // `fillInStackTrace()` resets the trace to this listener and returns the
                        // same error, which is then recorded.
                        recordException(error.fillInStackTrace())
                    }
                    alertDialog.setTitle(R.string.text_no_connection)
                    alertDialog.setMessage(R.string.text_no_connection_message)
                }
                is TimeoutError -> {
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKeys {
                            key("error_reason", context.getString(R.string.text_timeout))
                            key("error_message", error.message ?: "")
                        }
                        recordException(error.fillInStackTrace())
                    }
                    alertDialog.setTitle(R.string.text_timeout)
                    alertDialog.setMessage(R.string.text_timeout_message)
                }
                else -> {
                    alertDialog.setTitle(R.string.text_login_failed)
                    alertDialog.setMessage(R.string.text_login_failed_message)
                }
            }
            // Without cancel, the only way out of the dialog is OK, which always runs `logout` and
            // restarts at `MainActivity`.
            alertDialog.setCancelable(false)
            alertDialog.setNegativeButton(R.string.action_ok) { _, _ ->
                logout(context)
            }
            alertDialog.create()
            alertDialog.show()
        }, false)
    }

    /**
     * Clears the session, but keeps the stored username and the logged-in user record. Because the
     * username is kept, the same user logging in again is not treated as new.
     */
    fun logout(context: Context) {
        val sharedPreferences = Utils.getSharedPreferences(context)

        // analytics
        AnalyticsDataHttpService.send(context, "delete", "logout", AnalyticsDataStatusCode.OK, "session", Date())

        Utils.getEncryptedSharedPreferences(context).edit()
                .remove(context.getString(R.string.pref_access_token))
                .remove(context.getString(R.string.pref_logged_in))
                .remove(context.getString(R.string.pref_expires_in))
                .remove(context.getString(R.string.pref_password))
                .apply()

        // The assets zip is deleted from both the external and the internal files directory, since
        // it may exist in either.
        File(context.getExternalFilesDir(null), context.getString(R.string.text_filename_assets_zip)).also {
            if (it.exists()) {
                it.delete()
            }
        }
        File(context.filesDir, context.getString(R.string.text_filename_assets_zip)).also {
            if (it.exists()) {
                it.delete()
            }
        }

        // `0` marks "no download"; any other id is removed from the system `DownloadManager`,
        // which cancels it if still running.
        val downloadId = sharedPreferences.getLong(context.getString(R.string.pref_download_id), 0)
        if (downloadId != 0L) {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.remove(downloadId)
        }
        // The download service is stopped only when the stored flag says it is active.
        if (sharedPreferences.getBoolean(context.getString(R.string.pref_service_download), false)) {
            val intent = Intent(context, DownloadService::class.java)
            context.stopService(intent)
        }
        // The download bookkeeping keys are removed whether or not a download or service was
        // found.
        sharedPreferences.edit().remove(context.getString(R.string.pref_download_id))
                .remove(context.getString(R.string.pref_service_download))
                .remove(context.getString(R.string.pref_service_download_progress))
                .apply()

        // A new task rooted at `MainActivity` replaces the current stack, so no signed-in screen
        // stays reachable.
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        (context as Activity).finish()
    }
}
