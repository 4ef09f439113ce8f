/*
 * Covers the package download started from DownloadAssetsActivity and what Home shows afterwards.
 * downloadNowToHome performs the shared opening steps and hands back a Home controller that is not
 * yet set up. Each test can therefore run the download service by hand before Home starts. The
 * three tests cover success through to installation, a download against a stopped server, and a
 * raw socket server that cuts the transfer off. Each checks the files and preferences left behind.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.prefs
import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.chooseUniversity
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.runDownloadService
import com.quateza.thieme.viamedici.services.DownloadService
import com.quateza.thieme.viamedici.services.database.ModuleService
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import com.quateza.thieme.viamedici.waitWhileTimePasses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** Downloading and installing the package from the app's start: "download now" after the university choice, progress, install, Home. */
@RunWith(AppTestRunner::class)
class DownloadAssetsActivityTest {

    /** Logs in, chooses a university, taps "download now" and returns Home as it opens. */
    private fun downloadNowToHome(): ActivityController<HomeActivity> {
        login()
        chooseUniversity()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val download = Robolectric.buildActivity(DownloadAssetsActivity::class.java).setup().get()
        val button = download.findViewById<View>(R.id.buttonDownloadNow)
        // The button shows only once the screen is ready, so the click waits for it to be visible.
        waitUntil { button.visibility == View.VISIBLE }
        button.performClick()
        waitUntil { download.isFinishing }
        // Built from the intent the finished screen started, but not set up, so the caller decides
        // when Home's lifecycle begins.
        return Robolectric.buildActivity(HomeActivity::class.java, shadowOf(download).nextStartedActivity)
    }

    @Test
    fun downloadNowShowsProgressAndInstallsThePackageIntoHome() {
        val controller = downloadNowToHome()
        // The service runs before Home is created, and Home then shows the progress wrapper at
        // once.
        runDownloadService()
        val home = controller.setup().get()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.linearLayoutProgressBarWrapper).visibility)
        waitWhileTimePasses { home.findViewById<TextView>(R.id.textViewDownload).text == "100%" }
        // Waits until the latest dialog is showing with the install-now question as its message.
        waitWhileTimePasses { (ShadowAlertDialog.getLatestDialog() as AlertDialog).let { it.isShowing && shadowOf(it).message?.toString() == app.getString(R.string.text_question_install_now) } }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Home is paused and stopped while the install screen runs, as it would be under another
        // activity. It is then restarted and resumed before the panels are checked.
        controller.pause().stop()
        val install = Robolectric.buildActivity(InstallAssetsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil { install.isFinishing }
        controller.restart().resume()

        assertTrue(Utils.getSharedPreferences(app).getLong(app.getString(R.string.pref_last_updated), 0) > 0)
        // "lm-karies" is a module of the stub package, so finding it shows the install wrote
        // modules to the database.
        assertNotNull(ModuleService.get(MySQLiteOpenHelper(app).readableDatabase, "lm-karies"))
        waitWhileTimePasses { home.findViewById<View>(R.id.linearLayoutNoModulesInstalledDownloaded).visibility == View.GONE }
    }

    @Test
    fun downloadFailingWithTheServerStoppedEndsInTheErrorPath() {
        val controller = downloadNowToHome()
        // The server stops after the download screen queued the service but before the service
        // runs, so the download itself fails.
        AppTestRunner.server!!.stop()
        try {
            runDownloadService()
            val home = controller.setup().get()
            waitWhileTimePasses { home.findViewById<View>(R.id.linearLayoutProgressBarWrapper).visibility == View.GONE }
            assertTrue(shown(home.window.decorView, "Download nicht erfolgreich"))
            val prefs = Utils.getSharedPreferences(app)
            // The failed download leaves the download-running flag false and records no
            // last-updated time.
            assertFalse(prefs.getBoolean(app.getString(R.string.pref_service_download), false))
            assertEquals(0L, prefs.getLong(app.getString(R.string.pref_last_updated), 0))
        } finally {
            AppTestRunner.restartServer()
        }
    }

    @Test
    fun aDownloadThatBreaksOffLeavesNoPartialZipAndStoresTheFailure() {
        // a server that sends part of the package, then drops the connection (reset)
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread { server.accept().use { it.setSoLinger(true, 0); it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".toByteArray() + ByteArray(5000)); Thread.sleep(200) } }
            // The service is started directly with its url and accessToken extras, without going
            // through any screen.
            val intent = Intent(app, DownloadService::class.java).putExtra("url", "http://127.0.0.1:${server.localPort}/zip").putExtra("accessToken", "t")
            val service = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1).get()
            // The service stops itself once the broken transfer has ended.
            waitUntil { shadowOf(service).isStoppedBySelf }
        }
        // No partial zip may remain in the app's files directory.
        assertFalse(File(app.filesDir, app.getString(R.string.text_filename_assets_zip)).exists())
        // After the failed transfer, the stored progress must be -1.
        assertEquals(-1, Utils.getSharedPreferences(app).getInt(app.getString(R.string.pref_service_download_progress), 0))
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string
     * exactly.
     */
    private fun shown(view: View, text: String): Boolean =
        (view is TextView && view.text.toString() == text) || (view is ViewGroup && (0 until view.childCount).any { shown(view.getChildAt(it), text) })
}
