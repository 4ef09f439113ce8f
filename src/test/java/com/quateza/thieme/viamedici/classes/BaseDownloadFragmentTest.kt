/*
 * Drives Home end to end when no modules are installed. After login and the notification grant,
 * Home shows the empty panel. Its download button raises the download-assets dialog, and accepting
 * that dialog queues the download service. Running the service by hand then brings Home to the
 * "downloaded" panel. Each step waits on the main looper because the dialog, the service start and
 * the panel switch all arrive asynchronously.
 */
package com.quateza.thieme.viamedici.classes

import com.quateza.thieme.viamedici.app
import android.Manifest
import android.app.AlertDialog
import android.view.View
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.runDownloadService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.waitUntil
import com.quateza.thieme.viamedici.waitWhileTimePasses
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Downloading the package from Home's tabs: with no modules installed, the panel's "download" fetches the package. */
@RunWith(AppTestRunner::class)
class BaseDownloadFragmentTest {

    @Test
    fun theNoModulesPanelDownloadsThePackageAndThenOffersToInstallIt() {
        login()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitWhileTimePasses { home.findViewById<View>(R.id.linearLayoutNoModulesInstalled).visibility == View.VISIBLE }
        home.findViewById<View>(R.id.buttonDownloadModules).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == app.getString(R.string.title_activity_download_assets) } == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Robolectric only records a started service and does not run it, so the test waits for
        // the record and then runs the service itself.
        waitUntil { shadowOf(app).peekNextStartedService() != null }
        runDownloadService()
        // The wait passes only if the empty panel has given way to the one that offers
        // installation.
        waitWhileTimePasses { home.findViewById<View>(R.id.linearLayoutNoModulesInstalledDownloaded).visibility == View.VISIBLE }
    }
}
