/*
 * Drives sign-in as a user would, from MainActivity's login button through LoginActivity, against
 * the stub server. A successful login must store the session, user, licence and sync data, route
 * the new user to university choice and record a login event. A wrong password shows a dialog and
 * leads back to the start screen. Other tests cover when the login button is enabled, the browser
 * links, and the logo's long press that switches environment and wipes local data. The main looper
 * is advanced two seconds so MainActivity's start-up delay passes before its buttons are used.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.prefs
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(AppTestRunner::class)
class LoginActivityTest {

    /** Starts the app, lets MainActivity's start-up delay pass and opens LoginActivity from its login button. */
    private fun openLoginFromStart(): LoginActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        main.findViewById<Button>(R.id.buttonLogin).performClick()
        // The intent MainActivity started is passed to the new LoginActivity, so the login screen
        // receives exactly what the button sent.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * Fills both fields before clicking, because the button is enabled only while both hold text.
     */
    private fun LoginActivity.submit(user: String, password: String) {
        findViewById<EditText>(R.id.editTextUsername).setText(user)
        findViewById<EditText>(R.id.editTextPassword).setText(password)
        findViewById<Button>(R.id.buttonLogin).performClick()
    }

    /**
     * url is a string resource id; its text is read from app and compared with the intent's data.
     */
    private fun assertOpensBrowser(intent: Intent, url: Int) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(app.getString(url), intent.dataString)
    }

    @Test
    fun logInFromStartStoresSessionAndRoutesNewUserThenLaterStartSkipsLogin() {
        val login = openLoginFromStart()
        login.submit("neu@example.org", "neu-passwort")
        // LoginActivity finishes once the login has succeeded, so waiting on that covers the
        // server round trip.
        waitUntil { login.isFinishing }

        // The new user is routed to ChooseUniversityActivity.
        assertEquals(ChooseUniversityActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertTrue(prefs.getString(app.getString(R.string.pref_access_token), "")!!.isNotEmpty())
        // The stored user is JSON holding the username exactly as it was typed.
        assertTrue(prefs.getString(app.getString(R.string.pref_logged_in_user), "")!!.contains("\"username\":\"neu@example.org\""))
        // The stored licence must not count as premium for this user.
        assertFalse(Utils.isPremiumUser(prefs.getString(app.getString(R.string.pref_logged_in_user_license), null)))
        assertTrue(prefs.getString(app.getString(R.string.pref_sync_data), "")!!.contains("visibleInstitutions"))
        // The login event can reach the server after the screen has finished, so it is awaited on
        // its own.
        waitUntil { StubServer.ANALYTICS_EVENTS.any { it["event"] == "login" && it["user"] == "neu@example.org" } }

        val laterStart = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A second start with the stored session goes straight to HomeActivity, skipping login.
        assertEquals(HomeActivity::class.java.name, shadowOf(laterStart).nextStartedActivity.component?.className)
    }

    /** The code shows its own "login failed" dialog (not the server's message); OK logs out, back to the start screen. */
    @Test
    fun wrongPasswordShowsLoginFailedUntilOkReturnsToStart() {
        val login = openLoginFromStart()
        login.submit("neu@example.org", "falsch")
        // The as? cast gives null, so the wait goes on, as long as the latest dialog is missing or
        // not an AlertDialog.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        assertEquals(app.getString(R.string.text_login_failed_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The failed attempt leaves the screen open, the button visible and no token stored.
        assertFalse(login.isFinishing)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.buttonLogin).visibility)
        assertEquals("", prefs.getString(app.getString(R.string.pref_access_token), ""))

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // idle runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginButtonIsEnabledOnlyWhileBothFieldsHoldText() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = login.findViewById<Button>(R.id.buttonLogin)
        val user = login.findViewById<EditText>(R.id.editTextUsername)
        assertFalse(button.isEnabled)
        user.setText("neu@example.org")
        assertFalse(button.isEnabled)
        // A single space counts as text: the button checks that the fields are not empty, not that
        // they are not blank.
        login.findViewById<EditText>(R.id.editTextPassword).setText(" ")
        assertTrue(button.isEnabled)
        // Emptying either field disables the button again.
        user.setText("")
        assertFalse(button.isEnabled)
    }

    @Test
    fun registerAndForgotPasswordOpenTheirPagesInTheBrowser() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets MainActivity's start-up delay pass before its register button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        main.findViewById<Button>(R.id.buttonRegister).performClick()
        assertOpensBrowser(shadowOf(main).nextStartedActivity, R.string.url_register)

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.buttonForgotPassword).performClick()
        assertOpensBrowser(shadowOf(login).nextStartedActivity, R.string.url_forgot_password)
        login.findViewById<Button>(R.id.buttonRegister).performClick()
        assertOpensBrowser(shadowOf(login).nextStartedActivity, R.string.url_register)
    }

    @Test
    fun longPressOnLogoSwitchesEnvironmentWithDataWipe() {
        // Seeds what the switch must wipe: a package directory with a file, the assets zip, a
        // chosen study plan and a last-updated time.
        val packageDir = File(app.filesDir, "package").apply { mkdirs(); resolve("a.sql").writeText("x") }
        val zip = File(app.filesDir, app.getString(R.string.text_filename_assets_zip)).apply { writeText("zip") }
        prefs.edit().putString(app.getString(R.string.pref_selected_study_plan_id), "lernplan-F25").commit()
        Utils.getSharedPreferences(app).edit().putLong(app.getString(R.string.pref_last_updated), 1L).commit()

        val login = openLoginFromStart()
        // A long press on the logo image opens the environment choice.
        login.findViewById<View>(R.id.imageView2).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 starts checked. Clicking item 1 (position 1, id 1, no view needed) must store the
        // environment "Q".
        assertEquals(0, dialog.listView.checkedItemPosition)
        dialog.listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()

        // Choosing closes the dialog at once, stores Q, deletes the package directory and zip, and
        // clears the study plan and the last-updated time.
        assertFalse(dialog.isShowing)
        assertEquals("Q", Utils.getSharedPreferences(app).getString(app.getString(R.string.pref_environment), ""))
        assertFalse(packageDir.exists() || zip.exists())
        assertEquals(null, prefs.getString(app.getString(R.string.pref_selected_study_plan_id), null))
        assertEquals(0L, Utils.getSharedPreferences(app).getLong(app.getString(R.string.pref_last_updated), 0))
        // the login now goes to Q with Q's client secret
        login.submit("neu@example.org", "neu-passwort")
        // The screen finishing shows the login succeeded against Q.
        waitUntil { login.isFinishing }
    }
}
