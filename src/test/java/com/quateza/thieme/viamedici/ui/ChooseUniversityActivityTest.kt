/*
 * Follows a new user from login through the university choice to an installed package.
 * pickUniversity taps a name in the chooser dialog. The choice is stored as JSON in encrypted
 * preferences, and the screen moves on to DownloadAssetsActivity. After download and install, the
 * database holds exactly the chosen university's navigation. The helper is internal so other tests
 * can reuse the same tap.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.app
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.downloadPackage
import com.quateza.thieme.viamedici.installDownloaded
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Picks [name] in the open ChooseUniversityDialogFragment, as a tap on its row does. */
internal fun pickUniversity(activity: FragmentActivity, name: String) {
    // The chooser is a DialogFragment added under the tag "dialog", and the wait covers the time
    // before it is added.
    waitUntil { activity.supportFragmentManager.findFragmentByTag("dialog") != null }
    val dialog = (activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).dialog as androidx.appcompat.app.AlertDialog
    val list = dialog.listView
    // Finds the row by its adapter item rather than by position, so list order does not matter.
    // first throws if no item matches the name.
    list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == name }, 0)
    // The dialog closing shows the click was handled.
    waitUntil { !dialog.isShowing }
}

@RunWith(AppTestRunner::class)
class ChooseUniversityActivityTest {

    @Test
    fun aNewUsersChoiceIsStoredAndItsNavigationInstalledWithThePackage() {
        // Logging in as an unknown user leads to ChooseUniversityActivity, and that started intent
        // is reused to build the screen.
        val intent = shadowOf(login("neu@example.org", "neu-passwort")).nextStartedActivity
        val activity = Robolectric.buildActivity(ChooseUniversityActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.buttonChooseUniversity).performClick()
        pickUniversity(activity, "Universitaet Musterstadt")

        val stored = Gson().fromJson(Utils.getEncryptedSharedPreferences(app).getString(app.getString(R.string.pref_university), ""),
            Sync.InstitutionWithNavigation::class.java)
        assertEquals("uni-musterstadt", stored.id)
        assertEquals(DownloadAssetsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        downloadPackage()
        installDownloaded()
        // Only navigation ids starting with "uni-" are counted, so a single distinct row means no
        // other university's navigation was installed.
        MySQLiteOpenHelper(app).readableDatabase.rawQuery("SELECT DISTINCT navigationId FROM NAVIGATIONS WHERE navigationId LIKE 'uni-%'", null).use {
            it.moveToFirst()
            assertEquals(1, it.count)
            assertEquals("uni-musterstadt", it.getString(0))
        }
    }
}
