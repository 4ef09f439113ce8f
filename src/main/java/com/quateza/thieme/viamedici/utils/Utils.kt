/*
 * Shared helpers for the app's Android layer: number and colour formatting, preference access,
 * package downloads, licence checks, cookie consent and server sync. Both preference stores are
 * reached through getSharedPreferences and getEncryptedSharedPreferences. Every network helper
 * first checks isOnline and builds its URL with getEnvironmentSpecificAssetId, so the
 * pref_environment preference decides which server is used. syncData and addOrUpdateEntry work as
 * a pair: local rows with modified = 1 are uploaded, and rows coming back from the server are
 * written with modified = 0, so they are not uploaded again. Cookie consent events from initOtSdk
 * go through checkCookieConsent, which switches Firebase Crashlytics and Analytics collection on
 * or off.
 */
package com.quateza.thieme.viamedici.utils

import android.app.ActivityManager
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.VolleyError
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.DateTampering
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.enums.CookieConsent
import com.quateza.thieme.viamedici.interfaces.database.Module
import com.quateza.thieme.viamedici.interfaces.database.SearchResult
import com.quateza.thieme.viamedici.interfaces.http.License
import com.quateza.thieme.viamedici.interfaces.http.OfflinePackages
import com.quateza.thieme.viamedici.interfaces.http.OnlineSearch
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.services.DownloadService
import com.quateza.thieme.viamedici.services.database.ModuleInteractiveAnswerService
import com.quateza.thieme.viamedici.services.database.ModuleUserdataService
import com.quateza.thieme.viamedici.services.http.HttpService
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("ktlint:standard:property-naming", "ktlint:standard:max-line-length")
class Utils {
    /**
     * Every helper lives in the companion object, so callers use Utils.name without creating an
     * instance, and the helpers keep no state of their own between calls.
     */
    companion object {
        const val TAG = "Utils"

        /**
         * Divides by 1000, not 1024, using whole-number division, and steps up a unit only while
         * the value is strictly above 1000. For example, 1500 gives "1 KB", 2500000 gives "2 MB",
         * and exactly 1000 stays "1000 B".
         */
        fun getReadableSize(fileSize: Long): String {
            var suffix = "B"
            // The parameter is shadowed by a var so the nested steps can reassign it.
            var fileSize = fileSize
            if (fileSize > 1000) {
                fileSize = fileSize / 1000
                suffix = "KB"
                if (fileSize > 1000) {
                    fileSize = fileSize / 1000
                    suffix = "MB"
                    if (fileSize > 1000) {
                        fileSize = fileSize / 1000
                        suffix = "GB"
                        if (fileSize > 1000) {
                            fileSize = fileSize / 1000
                            suffix = "TB"
                        }
                    }
                }
            }

            return "$fileSize $suffix"
        }

        /**
         * Maps a module abbreviation to a fixed hex colour string. Several abbreviations share a
         * colour, and null or any unlisted value falls through to "#FF0000".
         */
        fun getAbbrColor(abbr: String?): String {
            return when (abbr) {
                "allg" -> "#778a9e"
                "anam" -> "#cddc39"
                "anas" -> "#ff9800"
                "chem" -> "#a66000"
                "chir" -> "#f44336"
                "exon" -> "#616161"
                "mibi" -> "#00e676"
                "paed" -> "#64b5f6"
                "augen" -> "#eac31e"
                "bioch" -> "#ffc002"
                "derma" -> "#eac31e"
                "histo" -> "#ef7d00"
                "natur" -> "#778a9e"
                "neuro" -> "#ffeb3b"
                "ortho" -> "#f44336"
                "patho" -> "#cddc39"
                "psych" -> "#ffeb3b"
                "radio" -> "#cddc39"
                "recht" -> "#778a9e"
                "termi" -> "#c3c3c3"
                "uchir" -> "#f44336"
                "biochphy" -> "#9bd161"
                "schmerz" -> "#ff9800"
                "notfall" -> "#ff9800"
                "ana" -> "#cb0538"
                "bio" -> "#00914c"
                "gen" -> "#b39ddb"
                "gte" -> "#778a9e"
                "gyn" -> "#b39ddb"
                "hno" -> "#eac31e"
                "hyg" -> "#00e676"
                "inn" -> "#64b5f6"
                "tox" -> "#00e676"
                "uro" -> "#eac31e"
                "embryo" -> "#ff8b8b"
                "intens" -> "#ff9800"
                "klchem" -> "#cddc39"
                "pharma" -> "#00e676"
                "physik" -> "#005ca9"
                "physio" -> "#0096ae"
                "psysoz" -> "#8d1d82"
                "sozmed" -> "#778a9e"
                "biostat" -> "#778a9e"
                else -> "#FF0000"
            }
        }

        /**
         * Multiplies by the display density and truncates toward zero. For example, size 10 at
         * density 2.75 gives 27.
         */
        fun pxToDip(resources: Resources, size: Int): Int {
            val scale: Float = resources.displayMetrics.density
            return (size * scale).toInt()
        }

        /**
         * Deletes depth-first, because File.delete fails on a directory that still has entries.
         * listFiles returns null for an unreadable directory, which is treated as empty. Each
         * delete result is ignored, so a failure only leaves that entry behind.
         */
        fun removeDirectory(directory: File) {
            if (directory.isDirectory) {
                for (child in directory.listFiles() ?: arrayOf()) {
                    removeDirectory(child)
                }
            }
            directory.delete()
        }

        fun getSharedPreferences(context: Context): SharedPreferences {
            // Plain private preferences for non-secret state such as download ids, check
            // timestamps and the environment name.
            return context.getSharedPreferences(context.getString(R.string.pref_via_medici), Context.MODE_PRIVATE)
        }

        /**
         * Encrypted preferences under a separate name, with keys and values encrypted by a master
         * key kept in the Android keystore. Secrets such as the access token and the cached
         * licence are stored here.
         */
        fun getEncryptedSharedPreferences(context: Context): SharedPreferences {
            return try {
                EncryptedSharedPreferences.create(
                    context.getString(R.string.pref_via_medici_secret),
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: Exception) {
                // If opening fails for any reason, the encrypted file is deleted and created
                // again, so everything stored in it is lost. The second create is not caught, so a
                // repeat failure propagates to the caller.
                context.deleteSharedPreferences(context.getString(R.string.pref_via_medici_secret))
                EncryptedSharedPreferences.create(
                    context.getString(R.string.pref_via_medici_secret),
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            }
        }

        /**
         * Shortcut for downloadPackage with the job id "initial".
         */
        fun downloadInitialPackage(
            context: Context,
            viaService: Boolean = false
        ) {
            downloadPackage(context, "initial", viaService)
        }

        /**
         * Starts the zip download for jobId in one of two ways: through DownloadService, or
         * through the system DownloadManager. Each way records the job id in plain preferences
         * under pref_download_job_id.
         */
        fun downloadPackage(
            context: Context,
            jobId: String?,
            viaService: Boolean = false
        ) {
            // Read from encrypted preferences and sent as a bearer token, either as an intent
            // extra or as a request header.
            val accessToken =
                getEncryptedSharedPreferences(context)
                    .getString(context.getString(R.string.pref_access_token), "")
            // A null jobId is turned into the text "null" by string concatenation.
            val url =
                getEnvironmentSpecificAssetId(context, "url_delivery") + "/download/zip/" + jobId

            if (viaService) {
                val downloadIntent = Intent(context, DownloadService::class.java)
                downloadIntent.putExtra("url", url)
                downloadIntent.putExtra("accessToken", accessToken)

                // From Android O on, a background start must use startForegroundService, and the
                // service then has to promote itself to the foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(downloadIntent)
                } else {
                    context.startService(downloadIntent)
                }
                // pref_service_download marks that the service path was used. This path stores no
                // DownloadManager id.
                getSharedPreferences(context).edit()
                    .putBoolean(context.getString(R.string.pref_service_download), true)
                    .putString(context.getString(R.string.pref_download_job_id), jobId)
                    .apply()
            } else {
                val request = DownloadManager.Request(Uri.parse(url))
                request.addRequestHeader("Authorization", "Bearer $accessToken")
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                // The file goes to the app's external files directory, at its root because the
                // subdirectory type is null, under the name from text_filename_assets_zip.
                request.setDestinationInExternalFilesDir(
                    context,
                    null,
                    context.getString(R.string.text_filename_assets_zip)
                )

                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // The id returned by enqueue is the only handle to this download, so it is kept
                // under pref_download_id.
                val downloadId = downloadManager.enqueue(request)

                val sp = getSharedPreferences(context)
                val spEdit = sp.edit()
                spEdit.putLong(context.getString(R.string.pref_download_id), downloadId)
                spEdit.putString(context.getString(R.string.pref_download_job_id), jobId)
                spEdit.apply()
            }
        }

        /**
         * When online and logged in, fetches the rights JSON, caches the raw text in encrypted
         * preferences, and then passes it on. In all other cases the cached text is handed to
         * onSuccess, which can be null if nothing was ever cached, and onError is not called.
         */
        fun getLicense(
            context: Context,
            onSuccess: ((response: String?) -> Unit)?,
            onError: ((error: VolleyError?) -> Unit)?,
            showErrorMessage: Boolean
        ) {
            if (isOnline(context) && isLoggedIn(context)) {
                val httpService = HttpService()
                httpService.ajax(
                    method = Request.Method.GET,
                    context = context,
                    url = getEnvironmentSpecificAssetId(context, "url_delivery") + "/users/me/rights",
                    params = null,
                    body = null,
                    onSuccess = {
                        getEncryptedSharedPreferences(context).edit().putString(context.getString(R.string.pref_logged_in_user_license), it).apply()
                        onSuccess?.invoke(it)
                    },
                    onError = { error ->
                        onError?.invoke(error)
                    },
                    showErrorMessage = showErrorMessage
                )
            } else {
                // The offline path reports the cache through onSuccess too, so callers cannot tell
                // fresh data from cached data by the callback alone.
                onSuccess?.invoke(getEncryptedSharedPreferences(context).getString(context.getString(R.string.pref_logged_in_user_license), null))
            }
        }

        /**
         * Uploads pending local changes and applies the server's reply. The request holds the
         * selected study plan, the search-history entries from the last response that are flagged
         * local, the MODULE_USERDATA rows with modified = 1, and the interactive answers. If the
         * gate below is not met, no callback runs.
         */
        fun syncData(
            context: Context,
            onSuccess: ((response: String?) -> Unit)?,
            onError: ((error: VolleyError?) -> Unit)?,
            forced: Boolean = false,
            showErrorMessage: Boolean = false
        ) {
            // sp here is the encrypted store, so the sync timestamps, the stored response and the
            // study-plan selection all live there.
            val sp = getEncryptedSharedPreferences(context)
            val lastSynced = sp.getLong(context.getString(R.string.pref_last_synced), 0)

            // A sync runs when forced, when the last one is over an hour old (Interval.syncCheck),
            // or when the clock looks tampered with, and only if online with a non-empty
            // access token. With nothing stored, lastSynced is 0, so the first call is always due.
            if ((forced || (lastSynced + Constants.Interval.syncCheck) < System.currentTimeMillis() || DateTampering.timeWasTampered(context)) &&
                isOnline(context) &&
                getEncryptedSharedPreferences(context).getString(context.getString(R.string.pref_access_token), "") != ""
            ) {
                // Either value may be null. It is sent as is inside ActiveStudyPlanner.
                val selectedStudyPlanId: String? =
                    sp.getString(context.getString(R.string.pref_selected_study_plan_id), null)
                val selectedStudyPlanTimestamp: String? =
                    sp.getString(context.getString(R.string.pref_selected_study_plan_timestamp), null)

                val selectedStudyPlan = Sync.ActiveStudyPlanner(selectedStudyPlanId, selectedStudyPlanTimestamp)

                val userSettings = Sync.UserSettings(activeStudyPlanner = selectedStudyPlan)

                val searchHistory: ArrayList<Sync.SearchHistory> = arrayListOf()
                val moduleUserData: ArrayList<Sync.ModuleUserData> = arrayListOf()
                // searchHistory and moduleUserData are the same list objects filled in below, so
                // adding to them fills allData. The last field is set after the query, at the
                // interactiveModuleAnswers step.
                val allData = Sync.Request(searchHistory, moduleUserData, userSettings, null)

                // get old search history
                val oldSearchHistoryJson: String? = sp.getString(context.getString(R.string.pref_sync_data), "")
                // A previous server response is parsed only if one was stored.
                if (oldSearchHistoryJson != "") {
                    val oldData = Gson().fromJson(oldSearchHistoryJson, Sync.Response::class.java)
                    oldData.searchHistory.forEach {
                        // Only entries the server marked local are sent again, reduced to value
                        // and searchTimestamp.
                        if (it.local) {
                            allData.searchHistory.add(Sync.SearchHistory(it.value, it.searchTimestamp))
                        }
                    }
                }

                // The helper is closed on each success or error path. When the database is not
                // open, the early return calls neither callback.
                val dbHelper = MySQLiteOpenHelper(context)
                try {
                    val db = dbHelper.writableDatabase
                    if (!db.isOpen) {
                        return
                    }

                    db.rawQuery(
                        """SELECT
	assetId,
	lastUsedTimestamp,
	lastUsedNavigationEntryId,
	studyProgress,
	studyProgressTimestamp,
	todo,
	todoTimestamp,
	todoNavigationEntryId
FROM
	MODULE_USERDATA
WHERE
	modified = 1""",
                        null
                    )
                        .use { cursor ->
                            while (cursor.moveToNext()) {
                                // Null columns become defaults before upload: assetId and the
                                // navigation ids become "", and studyProgress becomes 0.
                                moduleUserData.add(
                                    Sync.ModuleUserData(
                                        MySQLiteOpenHelper.getStringOrNull(cursor, "assetId") ?: "",
                                        MySQLiteOpenHelper.getStringOrNull(cursor, "lastUsedTimestamp"),
                                        MySQLiteOpenHelper.getStringOrNull(cursor, "lastUsedNavigationEntryId") ?: "",
                                        MySQLiteOpenHelper.getIntOrNull(cursor, "studyProgress") ?: 0,
                                        MySQLiteOpenHelper.getStringOrNull(cursor, "studyProgressTimestamp"),
                                        MySQLiteOpenHelper.getBoolean(cursor, "todo"),
                                        MySQLiteOpenHelper.getStringOrNull(cursor, "todoTimestamp"),
                                        MySQLiteOpenHelper.getStringOrNull(cursor, "todoNavigationEntryId") ?: ""
                                    )
                                )
                            }
                        }

                    // Read from the same open database, so the upload reflects one point in time
                    // together with the module rows.
                    allData.interactiveModuleAnswers =
                        ModuleInteractiveAnswerService().getInteractiveModuleData(db)

                    val dataAsJson = Gson().toJson(allData, Sync.Request::class.java)

                    // The error UI follows forced, not showErrorMessage. The showErrorMessage
                    // parameter is only used in the offline branch below.
                    HttpService().ajax(
                        method = Request.Method.POST,
                        context = context,
                        url = getEnvironmentSpecificAssetId(context, "url_delivery") + "/data/app/sync-data",
                        body = dataAsJson.toByteArray(Charsets.UTF_8),
                        params = null,
                        onSuccess = {
                            sp.edit()
                                .putString(context.getString(R.string.pref_sync_data), it)
                                .putLong(context.getString(R.string.pref_last_synced), System.currentTimeMillis())
                                .apply()

                            if (db.isOpen) {
                                // The server's study-plan selection overwrites the local one, and
                                // a null value from the server is stored as null.
                                val downloadedData = Gson().fromJson(it, Sync.Response::class.java)
                                sp.edit()
                                    .putString(context.getString(R.string.pref_selected_study_plan_id), downloadedData.userSettings?.activeStudyPlanner?.value)
                                    .putString(context.getString(R.string.pref_selected_study_plan_timestamp), downloadedData.userSettings?.activeStudyPlanner?.timestamp)
                                    .apply()

                                try {
                                    // Module rows and interactive answers are written in one
                                    // transaction, so a failure part way leaves neither applied.
                                    db.beginTransaction()
                                    for (data in downloadedData.moduleUserData) {
                                        // Calls addOrUpdateEntry with the default modified = 0,
                                        // which clears the upload flag for each row the server
                                        // returned.
                                        addOrUpdateEntry(db, data)
                                    }
                                    ModuleInteractiveAnswerService().saveInteractiveModuleData(db, downloadedData.interactiveModuleAnswers)

                                    // setTransactionSuccessful must come before endTransaction for
                                    // the writes to commit. Without it, endTransaction rolls them
                                    // back.
                                    db.setTransactionSuccessful()
                                    db.endTransaction()
                                } catch (e: SQLException) {
                                    // send exception to crashalytics
                                    val firebaseCrashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                                    firebaseCrashlytics.setCustomKeys {
                                        key("error_reason", "Sync - SQLException after receive")
                                        key("error_message", e.localizedMessage ?: "")
                                    }
                                    e.also { it ->
                                        firebaseCrashlytics.recordException(it)
                                    }
                                    Log.e(TAG, e.localizedMessage!!)
                                    // The transaction is rolled back, and a failed write reports
                                    // onError(null) alone, not onSuccess as well.
                                    db.endTransaction()
                                    dbHelper.close()
                                    onError?.invoke(null)
                                    return@ajax
                                }
                            }
                            dbHelper.close()
                            onSuccess?.invoke(it)
                        },
                        onError = { error: VolleyError ->
                            // send exception to crashalytics
                            val firebaseCrashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                            firebaseCrashlytics.setCustomKeys {
                                // -1 stands for "no HTTP response", for example on a timeout or
                                // when there is no connection.
                                key("status_code", error.networkResponse?.statusCode ?: -1)
                                key("error_reason", "Sync - HTTP Error")
                                key("error_message", error.message ?: "")
                            }
                            error.fillInStackTrace().also { it ->
                                firebaseCrashlytics.recordException(it)
                            }
                            dbHelper.close()
                            onError?.invoke(error)
                        },
                        showErrorMessage = forced
                    )
                } catch (e: SQLException) {
                    // send exception to crashalytics
                    val firebaseCrashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.setCustomKeys {
                        key("error_reason", "Sync - SQLException")
                        key("error_message", e.localizedMessage ?: "")
                    }
                    e.also { it ->
                        firebaseCrashlytics.recordException(it)
                    }
                    Log.e(TAG, e.localizedMessage!!)
                    Log.d(TAG, "Statement:")
                    Log.d(
                        TAG,
                        """SELECT
	assetId,
	lastUsedTimestamp,
	lastUsedNavigationEntryId,
	studyProgress,
	studyProgressTimestamp,
	todo,
	todoTimestamp,
	todoNavigationEntryId
FROM
	MODULE_USERDATA
WHERE
	modified = 1"""
                    )
                    // Reached when opening the database or running the query throws. The helper is
                    // closed and onError gets null, because there is no VolleyError to pass.
                    dbHelper.close()
                    onError?.invoke(null)
                } catch (e: IllegalStateException) {
                    // send exception to crashalytics
                    val firebaseCrashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.setCustomKeys {
                        key("error_reason", "Sync - IllegalStateException")
                        key("error_message", e.localizedMessage ?: "")
                    }
                    e.also { it ->
                        firebaseCrashlytics.recordException(it)
                    }
                    Log.e(TAG, e.localizedMessage!!)
                    // Same handling as the SQLException case, for a cursor or database that is in
                    // the wrong state.
                    dbHelper.close()
                    onError?.invoke(null)
                }
            } else {
                // A skipped sync only reports something when it was forced and the device is
                // offline. The skip caused by a missing token, and unforced skips, stay silent.
                if (forced && !isOnline(context)) {
                    HttpService.handleHttpError(context, NoConnectionError(), showErrorMessage, null, null)
                }
            }
        }

        /**
         * True when any network is active. This does not check that the network can actually reach
         * the server.
         */
        fun isOnline(context: Context): Boolean {
            val connMgr = context.getSystemService(AppCompatActivity.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connMgr.activeNetwork != null
        }

        /**
         * Reads the pref_logged_in flag from encrypted preferences, with false when it was never
         * set.
         */
        fun isLoggedIn(context: Context): Boolean {
            return getEncryptedSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_logged_in), false)
        }

        /**
         * Case-insensitive substring test, so "a.PNG" and "a.png.bak" both give image/png, and
         * every other name gives image/jpg.
         */
        fun getImageMimeType(fileName: String): String {
            return if (fileName.contains(".png", true)) "image/png" else "image/jpg"
        }

        /**
         * Asks the server for the size of the package changes since lastUpdated and the stored
         * database version. The callback receives the parsed response, a placeholder response, or
         * null when the request fails.
         */
        fun checkForLearnModuleUpdate(
            context: Context,
            callback: ((response: OfflinePackages.Delta.Response?) -> Unit)?,
            lastUpdated: Long?,
            forced: Boolean?
        ) {
            // When offline, the callback gets size 0, all three flags false and an empty text,
            // without touching the stored check data.
            if (isOnline(context)) {
                val sp = getSharedPreferences(context)
                val dateOfLastCheck = sp.getLong(context.getString(R.string.pref_last_checked), 0)

                // The server is asked at most once per 24 hours (Interval.updateCheck) unless forced.
                // Otherwise the cached size is returned with all flags false.
                if (forced != true && (dateOfLastCheck + Constants.Interval.updateCheck) >= System.currentTimeMillis()) {
                    callback?.invoke(
                        OfflinePackages.Delta.Response(
                            sp.getLong(context.getString(R.string.pref_last_checked_size), 0), false, false, false, ""
                        )
                    )
                } else {
                    // 0 means no database version has been recorded yet.
                    val dbVersion = sp.getLong(context.getString(R.string.pref_database_version), 0)

                    val queryParams: MutableMap<String, String> = HashMap()
                    // Sent as local time with no zone suffix, in the format from
                    // formatDateInLocale. Null, zero and negative values leave the parameter out.
                    if (lastUpdated != null && lastUpdated > 0) {
                        queryParams.put("lastUpdated", formatDateInLocale(Date(lastUpdated)))
                    }
                    // The parameter is left out while no version has been recorded, so the server
                    // only gets lastUpdated, or nothing at all.
                    if (dbVersion != 0L) {
                        queryParams.put("dbVersion", dbVersion.toString())
                    }

                    val httpService = HttpService()
                    httpService.ajax(
                        method = Request.Method.GET,
                        context = context,
                        url = getEnvironmentSpecificAssetId(context, "url_delivery") + "/data/app/offline-packages/delta",
                        params = HashMap(queryParams),
                        body = null,
                        onSuccess = {
                            val checkResult = Gson().fromJson(
                                it,
                                OfflinePackages.Delta.Response::class.java
                            )
                            sp.edit()
                                .putLong(context.getString(R.string.pref_last_checked), System.currentTimeMillis())
                                .putLong(context.getString(R.string.pref_last_checked_size), checkResult.size)
                                .apply()

                            callback?.invoke(checkResult)
                        },
                        onError = {
                            // send exception to crashalytics
                            val firebaseCrashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                            firebaseCrashlytics.setCustomKeys {
                                // -1 marks an error with no HTTP response.
                                key("status_code", it.networkResponse?.statusCode ?: -1)
                                key("error_reason", "Check Learnmodule Update - HTTP Error")
                                key("error_message", it.message ?: "")
                            }
                            it.fillInStackTrace().also { it ->
                                firebaseCrashlytics.recordException(it)
                            }
                            callback?.invoke(null)
                        },
                        showErrorMessage = forced
                    )
                }
            } else {
                callback?.invoke(
                    OfflinePackages.Delta.Response(
                        0, false, false, false, ""
                    )
                )
            }
        }

        /**
         * Builds the column values for one MODULE_USERDATA row and passes them to
         * ModuleUserdataService.addOrUpdate. Null fields are left out of the values entirely
         * instead of being written as NULL. modified defaults to 0, the flag syncData uses to
         * choose rows for upload, so pass 1 to mark a local change.
         */
        fun addOrUpdateEntry(
            database: SQLiteDatabase,
            moduleUserData: Sync.ModuleUserData,
            modified: Int = 0
        ) {
            val values = ContentValues()
            // assetId is always included, even when empty.
            values.put("assetId", moduleUserData.assetId)
            setContentValueIfNotNull(values, "lastUsedTimestamp", moduleUserData.lastUsedTimestamp)
            setContentValueIfNotNull(values, "lastUsedNavigationEntryId", moduleUserData.lastUsedNavigationEntryId)
            setContentValueIfNotNull(values, "studyProgress", moduleUserData.studyProgress)
            setContentValueIfNotNull(values, "studyProgressTimestamp", moduleUserData.studyProgressTimestamp)
            setContentValueIfNotNull(values, "todo", moduleUserData.todo)
            setContentValueIfNotNull(values, "todoTimestamp", moduleUserData.todoTimestamp)
            setContentValueIfNotNull(values, "todoNavigationEntryId", moduleUserData.todoNavigationEntryId)
            setContentValueIfNotNull(values, "modified", modified)

            ModuleUserdataService.addOrUpdate(database, values)
        }

        /**
         * Three overloads are needed because ContentValues.put has one overload per value type and
         * none that accepts a nullable generic value. Each one adds the column only when the value
         * is present.
         */
        private fun setContentValueIfNotNull(
            contentValues: ContentValues,
            columnName: String,
            value: String?
        ) {
            if (value != null) {
                contentValues.put(columnName, value)
            }
        }

        private fun setContentValueIfNotNull(
            contentValues: ContentValues,
            columnName: String,
            value: Int?
        ) {
            if (value != null) {
                contentValues.put(columnName, value)
            }
        }

        private fun setContentValueIfNotNull(
            contentValues: ContentValues,
            columnName: String,
            value: Boolean?
        ) {
            if (value != null) {
                contentValues.put(columnName, value)
            }
        }

        /**
         * Compares the fully qualified class name with each running service. Integer.MAX_VALUE
         * means no limit on the list. Since Android O, getRunningServices only lists the calling
         * app's own services, which is enough to check this app's own services.
         */
        fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            val manager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * The legacy mode keeps the older paragraph spacing. toString drops all spans and keeps
         * only the visible text.
         */
        @Suppress("DEPRECATION")
        fun html2text(html: String): String {
            return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        }

        /**
         * Same as the three-argument form, with autoStart false and no callback.
         */
        fun initOtSdk(context: Context): OTPublishersHeadlessSDK {
            return initOtSdk(context, false)
        }

        /**
         * Same as the three-argument form, with no callback.
         */
        fun initOtSdk(context: Context, autoStart: Boolean): OTPublishersHeadlessSDK {
            return initOtSdk(context, autoStart, null)
        }

        /**
         * Creates the consent SDK, registers a listener, starts it and returns it right away. Work
         * that needs the SDK to be ready belongs in callback, which runs only after a successful
         * start.
         */
        fun initOtSdk(context: Context, autoStart: Boolean, callback: (() -> Unit)?): OTPublishersHeadlessSDK {
            // initialize cookie consent sdk
            val otPublishersHeadlessSDK = OTPublishersHeadlessSDK(context)

            // Local function that captures context. It records that the user made a choice in the
            // banner or preference center.
            fun setCookieConsentSeen() {
                getSharedPreferences(context).edit()
                    .putBoolean(context.getString(R.string.pref_cookie_consent_seen), true)
                    .apply()
            }

            // Only the five events that finish a decision react. Each one applies the new consent
            // to Firebase and then sets pref_cookie_consent_seen. All other events do nothing.
            otPublishersHeadlessSDK.addEventListener(object : OTEventListener() {
                override fun allSDKViewsDismissed(interactionType: String) { /* empty */ }
                override fun onBannerClickedAcceptAll() {
                    Log.d("Utils", "Cookie Consent: onBannerClickedAcceptAll")
                    checkCookieConsent(otPublishersHeadlessSDK)
                    setCookieConsentSeen()
                }
                override fun onBannerClickedRejectAll() {
                    Log.d("Utils", "Cookie Consent: onBannerClickedRejectAll")
                    checkCookieConsent(otPublishersHeadlessSDK)
                    setCookieConsentSeen()
                }
                override fun onHideBanner() { /* empty */ }
                override fun onHidePreferenceCenter() { /* empty */ }
                override fun onHideVendorList() { /* empty */ }
                override fun onPreferenceCenterAcceptAll() {
                    Log.d("Utils", "Cookie Consent: onPreferenceCenterAcceptAll")
                    checkCookieConsent(otPublishersHeadlessSDK)
                    setCookieConsentSeen()
                }
                override fun onPreferenceCenterRejectAll() {
                    Log.d("Utils", "Cookie Consent: onPreferenceCenterRejectAll")
                    checkCookieConsent(otPublishersHeadlessSDK)
                    setCookieConsentSeen()
                }
                override fun onPreferenceCenterConfirmChoices() {
                    Log.d("Utils", "Cookie Consent: onPreferenceCenterConfirmChoices")
                    checkCookieConsent(otPublishersHeadlessSDK)
                    setCookieConsentSeen()
                }
                override fun onPreferenceCenterPurposeConsentChanged(purposeId: String, consentStatus: Int) { /* empty */ }
                override fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String, legitInterestStatus: Int) { /* empty */ }
                override fun onShowBanner() { /* empty */ }
                override fun onShowPreferenceCenter() { /* empty */ }
                override fun onShowVendorList() { /* empty */ }
                override fun onVendorConfirmChoices() { /* empty */ }
                override fun onVendorListVendorConsentChanged(vendorId: String, consentStatus: Int) { /* empty */ }
                override fun onVendorListVendorLegitimateInterestChanged(vendorId: String, legitInterestStatus: Int) { /* empty */ }
            })

            // The domain identifier is looked up per environment. Language and country are both
            // fixed to "de", and shouldCreateProfile is passed the text "true".
            otPublishersHeadlessSDK.startSDK(
                "cdn.cookielaw.org",
                getEnvironmentSpecificAssetId(context, "ot_domain_identifier"),
                "de", // language code
                OTSdkParams.SdkParamsBuilder.newInstance()
                    .setOTCountryCode("de")
                    .shouldCreateProfile("true")
                    .build(),
                object : OTCallback {
                    override fun onSuccess(otSuccessResponse: OTResponse) {
                        // show the banner if requested and the context is an activity
                        if (autoStart) {
                            // The banner needs an activity, so with an application or service
                            // context it is skipped quietly, even when autoStart is set.
                            if (context is AppCompatActivity) {
                                otPublishersHeadlessSDK.showBannerUI(context)
                            }
                        }
                        // Runs on every successful start, whether or not the banner was shown.
                        callback?.invoke()
                    }

                    override fun onFailure(otErrorResponse: OTResponse) {
                        // On failure the error is only logged, and callback is not called.
                        Log.d(TAG, otErrorResponse.toString())
                    }
                }
            )

            return otPublishersHeadlessSDK
        }

        /**
         * Reads the stored consent for two groups and sets one Firebase collection switch per
         * group. Any status other than CookieConsent.Given, including a decision not made yet,
         * turns that collection off.
         */
        fun checkCookieConsent(otPublishersHeadlessSDK: OTPublishersHeadlessSDK) {
            // check functional tracking
            val functionalConsent = otPublishersHeadlessSDK.getConsentStatusForGroupId("C0003")
            Log.d("Utils", "Cookie Consent for Functional Cookies: $functionalConsent")
            if (functionalConsent == CookieConsent.Given.value) {
                Log.d("Utils", "Enabling Firebase Crashlytics")
                Firebase.crashlytics.setCrashlyticsCollectionEnabled(true)
            } else {
                Log.d("Utils", "Disabling Firebase Crashlytics")
                Firebase.crashlytics.setCrashlyticsCollectionEnabled(false)
            }

            // check marketing tracking
            val marketingConsent = otPublishersHeadlessSDK.getConsentStatusForGroupId("C0004")
            Log.d("Utils", "Cookie Consent for Marketing Cookies: $marketingConsent")
            if (marketingConsent == CookieConsent.Given.value) {
                Log.d("Utils", "Enabling Firebase Analytics")
                Firebase.analytics.setAnalyticsCollectionEnabled(true)
            } else {
                Log.d("Utils", "Disabling Firebase Analytics")
                Firebase.analytics.setAnalyticsCollectionEnabled(false)
            }
        }

        /**
         * Parses the licence JSON and checks for either of two premium rights. Gson returns null
         * for a null or empty string, so the rights access then throws a NullPointerException.
         */
        fun isPremiumUser(userLicenseString: String?): Boolean {
            val userLicense = Gson().fromJson(userLicenseString, License::class.java)
            return userLicense.rights.intersect(listOf("VM_PREMIUM_USER", "VM_PREMIUM_ZAHN")).isNotEmpty()
        }

        /**
         * Same parsing as isPremiumUser, and true when either of the two EXON rights is present.
         */
        fun hasExonLicence(userLicenseString: String?): Boolean {
            val userLicense = Gson().fromJson(userLicenseString, License::class.java)
            return userLicense.rights.intersect(listOf("EXONK", "EXONV")).isNotEmpty()
        }

        /**
         * A module lists the licences it needs as comma-separated text, split without trimming
         * spaces. The user matches through any right, either as stored or with a leading VM_
         * removed. For example, rights ["VM_X"] give the candidates ["VM_X", "X"], so a module
         * with licences "X,Y" matches. A null licence list never matches.
         */
        fun userHasLicence(module: Module, userLicenseString: String?): Boolean {
            val userLicense = Gson().fromJson(userLicenseString, License::class.java)

            val requiredLicences = module.licences?.split(',')
            val userLicences = userLicense.rights.filter { it.startsWith("VM_") }.map { it.removePrefix("VM_") }

            return (userLicense.rights + userLicences).intersect(requiredLicences.orEmpty()).isNotEmpty()
        }

        /**
         * Builds the resource name from the pref_environment value, an underscore and assetName.
         * For environment e and url_delivery, that is e_url_delivery. When no such string resource
         * exists, getIdentifier returns 0 and getString throws Resources.NotFoundException.
         */
        fun getEnvironmentSpecificAssetId(context: Context, assetName: String): String {
            return context.getString(
                context.resources.getIdentifier(
                    getSharedPreferences(context).getString(context.getString(R.string.pref_environment), "") + "_" + assetName,
                    "string",
                    context.packageName
                )
            )
        }

        /**
         * Copies the fields straight across, renaming slug to navigationId,
         * parentNavigationEntryId to primaryNavigationEntryId and content to body.
         */
        fun searchEntryToSearchResult(searchEntry: OnlineSearch.SearchEntry, type: String?): SearchResult {
            return SearchResult(
                assetId = searchEntry.assetId,
                title = searchEntry.title,
                navigationId = searchEntry.slug,
                primaryNavigationEntryId = searchEntry.parentNavigationEntryId,
                body = searchEntry.content,
                breadcrumb = searchEntry.breadcrumb,
                type = type
            )
        }

        /**
         * Changes the given list in place and returns that same instance, so every holder of the
         * list sees the change. With clearArray false the new items are added to the end. A null
         * or empty newItems leaves the list empty after clearing, or unchanged without clearing.
         */
        fun <Type> immutablyReplaceArrayContent(
            array: ArrayList<Type>,
            newItems: Array<Type>?,
            clearArray: Boolean = true
        ): ArrayList<Type> {
            if (clearArray) {
                array.clear()
            }
            if (!newItems.isNullOrEmpty()) {
                array.addAll(newItems)
            }
            return array
        }

        fun getColorWithoutAlphaChannel(color: String): String {
            // Treats any text longer than 7 characters as #AARRGGBB: it keeps the "#" and drops
            // the next two characters. For example, "#80FF0000" becomes "#FF0000". Shorter text is
            // returned unchanged.
            return if (color.length > 7) {
                color.substring(0, 1) + color.substring(3)
            } else {
                color
            }
        }

        fun formatDateInLocale(date: Date = Date(), locale: Locale = Locale.GERMAN): String {
            // The pattern has no zone designator, so the result is in the device's default time
            // zone. A new formatter is made on each call, because SimpleDateFormat is not
            // thread-safe.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale)

            return sdf.format(date)
        }

        fun questionStatistics(correctAnswers: Float, wrongAnswers: Float): Pair<Float, Float> {
            // Returns the two counts unchanged as (correct, wrong).
            return Pair(correctAnswers, wrongAnswers)
        }
    }
}
