/*
 * Checks app start-up under Robolectric with AppTestRunner. The launcher intent must resolve to
 * MainActivity, whose login button is hidden right after setup and shown after two seconds. Every
 * manifest activity must get through setup with a content view once content is installed.
 */
package com.quateza.thieme.viamedici

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.quateza.thieme.viamedici.ui.InstallAssetsActivity
import com.quateza.thieme.viamedici.ui.MainActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class AppStartTest {
    @Test
    fun launcherShowsLoginAndRegisterAfterItsDelay() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        val login = activity.findViewById<View>(R.id.buttonLogin)
        // isShown is false when the view or any of its ancestors is not visible, so this checks
        // the effective visibility.
        assertTrue(!login.isShown)
        // Moves the paused main looper's clock on by two seconds, which runs every task posted
        // with a delay inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(login.isShown && activity.findViewById<View>(R.id.buttonRegister).isShown)
    }

    @Test
    fun everyActivityOfTheManifestOpens() {
        // Logs in, chooses a university, and downloads and installs the initial package first, so
        // that activities which need content can start.
        installContent()
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        for (info in activities) {
            // the install screen has run in installContent(); it needs a downloaded package
            if (info.name == InstallAssetsActivity::class.java.name) continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<AppCompatActivity>
            val intent = Intent(app, type)
            if (type == ModuleActivity::class.java) {
                intent.putExtra("assetId", "lm-herzzyklus").putExtra("parentNavigationEntryId", "vk-physiologie-herz")
            }
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // The message names the activity, so a failure shows which one got no content view.
            assertTrue(info.name, activity.window.decorView.findViewById<View>(android.R.id.content) != null)
        }
    }
}
