/*
 * Tests the app's central request helper, HttpService.ajax, against the stub server that
 * AppTestRunner runs. Each test logs in, or deliberately does not, and then bends the stored
 * session in preferences: expiry, password, token or the logged-in flag. It then fires a request
 * through the small get helper and waits on the main looper for the Volley answer or for the
 * dialog the helper raises. Together the tests cover token renewal, the re-login dialog, requests
 * skipped without a session, reading the session id, error dialogs and a retry that keeps the long
 * timeout.
 */
package com.quateza.thieme.viamedici.services.http

import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.prefs
import com.quateza.thieme.viamedici.pref
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.google.gson.Gson
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MyVolley
import com.quateza.thieme.viamedici.interfaces.http.User
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.ui.ChooseUniversityActivity
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.LoginActivity
import com.quateza.thieme.viamedici.ui.MainActivity
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class HttpServiceTest {

    /**
     * Sends a GET through ajax, leaving the remaining optional arguments null. It returns ajax's
     * own result, which the logged-out test expects to be null when nothing is sent.
     */
    private fun get(context: Context, url: String, onSuccess: (String) -> Unit = {}) =
        HttpService().ajax(Request.Method.GET, context, url, null, null, { onSuccess(it) }, null, true)

    @Test
    fun expiredTokenIsRenewedWithTheStoredPasswordBeforeTheRequest() {
        login()
        val old = prefs.getString(pref(R.string.pref_access_token), "")
        // An expiry one millisecond in the past makes the stored token count as expired before the
        // request goes out.
        prefs.edit().putLong(pref(R.string.pref_expires_in), System.currentTimeMillis() - 1).commit()
        // Captured before the request so the renewed expiry has a lower bound.
        val before = System.currentTimeMillis()
        var me: String? = null
        get(app, Utils.getEnvironmentSpecificAssetId(app, "url_auth") + "/users/me") { me = it }
        waitUntil { me != null }

        assertTrue(me!!.contains("bekannt@example.org"))
        assertNotEquals(old, prefs.getString(pref(R.string.pref_access_token), ""))
        val expiry = prefs.getLong(pref(R.string.pref_expires_in), 0)
        // The new expiry must lie between the request start plus one hour (3,600,000 ms) and the
        // current time plus one hour. That means the renewal set it one hour past a moment within
        // the request.
        assertTrue(expiry >= before + 3600_000 && expiry <= System.currentTimeMillis() + 3600_000)
    }

    /** The password stored for renewals no longer holds: the screen asks for it; declining logs out. */
    @Test
    fun refusedRenewalAsksForThePasswordAndDecliningLogsOut() {
        login()
        // An expiry of 0 forces a renewal on Home's first request. The changed stored password
        // makes that renewal fail, which brings up the password dialog.
        prefs.edit().putLong(pref(R.string.pref_expires_in), 0).putString(pref(R.string.pref_password), "geaendert").commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The dialog is a DialogFragment tagged "HttpService". Idling once it exists lets it build
        // its view before the button is looked up.
        waitUntil { home.supportFragmentManager.findFragmentByTag("HttpService") != null }
        shadowOf(Looper.getMainLooper()).idle()
        (home.supportFragmentManager.findFragmentByTag("HttpService") as DialogFragment).dialog!!
            .findViewById<Button>(R.id.negativeButton).performClick()

        // Declining starts MainActivity and leaves the app logged out.
        assertEquals(MainActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertEquals(false, Utils.isLoggedIn(app))
    }

    @Test
    fun requestsAreSkippedWhileLoggedOutAndGoToLoginWithoutToken() {
        // There is no login here, so the test starts with no stored session.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val delta = Utils.getEnvironmentSpecificAssetId(app, "url_delivery") + "/data/app/offline-packages/delta"
        // While logged out, ajax returns null and starts no screen.
        assertNull(get(screen, delta))
        assertNull(shadowOf(screen).nextStartedActivity)

        // The logged-in flag is set, but no access token is stored. The request is still skipped,
        // and the screen now goes to login and finishes itself.
        prefs.edit().putBoolean(pref(R.string.pref_logged_in), true).commit()
        assertNull(get(screen, delta))
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun erightsSessionIdIsReadFromTheTokenScope() {
        login()
        // The stored user JSON is parsed to get the expected erights value. The session id is
        // compared without any wait, so the callback has already run when getErightsSessionId
        // returns.
        val user = Gson().fromJson(prefs.getString(pref(R.string.pref_logged_in_user), ""), User.Response::class.java)
        var sessionId: String? = null
        HttpService().getErightsSessionId(app, { sessionId = it })
        assertEquals(user.erights, sessionId)
    }

    @Test
    fun failedRequestShowsTheServersErrorOrItsStatus() {
        login()
        val screen = Robolectric.buildActivity(ChooseUniversityActivity::class.java).setup().get()
        val delivery = Utils.getEnvironmentSpecificAssetId(app, "url_delivery")
        // Fires one request and returns the title and message of the AlertDialog that replaces the
        // previously latest dialog. Comparing by identity keeps a dialog left by an earlier call
        // from matching.
        fun shownAfter(url: String): Pair<String, String> {
            val previous = ShadowDialog.getLatestDialog()
            get(screen, url)
            waitUntil { ShadowDialog.getLatestDialog() !== previous }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            return dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString() to
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        }
        // 400 with the server's error object: its error and error_description
        assertEquals("invalid_request", shownAfter("$delivery/data/app/offline-packages/delta?dbVersion=x").first)
        // any other status: the status code
        assertEquals("ERROR: 404", shownAfter("$delivery/unbekannt").first)
    }

    @Test
    fun retryFromTheErrorDialogKeepsTheLongTimeout() {
        login()
        val screen = Robolectric.buildActivity(ChooseUniversityActivity::class.java).setup().get()
        // A condition that is already true idles the main looper once, so the screen's startup
        // work settles before the listener is added.
        waitUntil { true }
        // the app's one request queue, to see what the retry queues
        val queue = (MyVolley::class.java.getDeclaredField("requestQueue\$delegate").apply { isAccessible = true }
            .get(MyVolley.getInstance(app)) as Lazy<*>).value as RequestQueue
        val queued = mutableListOf<Request<*>>()
        // Records every request that enters the queue, so a retry shows up as one more entry.
        val listener = RequestQueue.RequestEventListener { request, event -> if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued += request }
        queue.addRequestEventListener(listener)
        // With the server stopped, the request fails and raises the error dialog with its retry
        // button.
        AppTestRunner.server!!.stop()
        try {
            val previous = ShadowDialog.getLatestDialog()
            get(screen, Utils.getEnvironmentSpecificAssetId(app, "url_delivery") + "/data/app/offline-packages/delta")
            waitUntil { ShadowDialog.getLatestDialog() !== previous }
            val before = queued.size
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { queued.size == before + 1 }
            // The retried request carries a 60,000 ms timeout rather than Volley's 2,500 ms
            // default.
            assertEquals(60000, queued.last().timeoutMs)
        } finally {
            // Removing the listener and restarting the server leaves later tests with the normal
            // queue and a running server.
            queue.removeRequestEventListener(listener)
            AppTestRunner.restartServer()
        }
    }
}
