package com.quateza.thieme.viamedici

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.quateza.thieme.viamedici.classes.SettingsView
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.services.DownloadService
import com.quateza.thieme.viamedici.services.http.LoginService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.InstallAssetsActivity
import com.quateza.thieme.viamedici.ui.LoginActivity
import com.quateza.thieme.viamedici.utils.Utils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/** Shared test set-up: puts the app into a state through its own classes, against the stand-in server. */

/** The app under test, its encrypted preferences, and a preference key by its string id. */
internal val app get() = RuntimeEnvironment.getApplication()

internal val prefs get() = Utils.getEncryptedSharedPreferences(app)

internal fun pref(id: Int) = app.getString(id)

/** The server's last sync answer, as the app stored it. */
fun synced(): Sync.Response = Gson().fromJson(prefs.getString(pref(R.string.pref_sync_data), ""), Sync.Response::class.java)

/** Logs in as LoginActivity does (token, user, rights, sync) and waits until the chain has finished. */
fun login(user: String = "bekannt@example.org", password: String = "bekannt-passwort"): LoginActivity {
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    LoginService().startLoginProcess(activity, user, password, null, null)
    waitUntil { activity.isFinishing }
    val prefs = Utils.getEncryptedSharedPreferences(app)
    check(prefs.getString(pref(R.string.pref_access_token), "") != "" && prefs.getString(pref(R.string.pref_logged_in_user), "") != "")
    return activity
}

/** Stores the university at [index] of the synced list, as ChooseUniversityActivity's dialog does. */
fun chooseUniversity(index: Int = 0): Sync.InstitutionWithNavigation {
    val institution = synced().visibleInstitutions[index]
    prefs.edit().putString(pref(R.string.pref_university), Gson().toJson(institution)).apply()
    return institution
}

/** Downloads package [jobId] as "download now" does: Utils.downloadPackage, then the DownloadService it starts. */
fun downloadPackage(jobId: String = "initial") {
    Utils.downloadPackage(app, jobId, true)
    runDownloadService()
}

/** Runs the DownloadService the app asked to start, as the system would, until it stops itself. */
fun runDownloadService() {
    val intent = shadowOf(app).nextStartedService
    check(intent?.component?.className == DownloadService::class.java.name) { "no DownloadService started" }
    val service = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1).get()
    waitUntil { shadowOf(service).isStoppedBySelf }
}

/** Runs InstallAssetsActivity on the downloaded zip and waits until it has installed it. */
fun installDownloaded() {
    val before = Utils.getSharedPreferences(app).getLong(pref(R.string.pref_last_updated), 0)
    Robolectric.buildActivity(InstallAssetsActivity::class.java).setup()
    waitUntil { Utils.getSharedPreferences(app).getLong(pref(R.string.pref_last_updated), 0) != before }
}

/** Logs in if needed, chooses a university, downloads and installs the initial package. */
fun installContent() {
    if (Utils.getEncryptedSharedPreferences(app).getString(pref(R.string.pref_access_token), "") == "") login()
    chooseUniversity()
    downloadPackage()
    installDownloaded()
}

/** Starts Home and opens its Settings tab. */
fun openSettings(): HomeActivity {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_settings
    waitUntil { home.findViewById<View>(R.id.linearLayoutSettings) != null }
    return home
}

/** The Settings row whose title is the string [title]. */
fun settingsRow(home: HomeActivity, title: Int): SettingsView {
    val list = home.findViewById<ViewGroup>(R.id.linearLayoutSettings)
    return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<SettingsView>()
        .first { it.findViewById<TextView>(R.id.textViewSettingTitle).text == app.getString(title) }
}

/** Like waitUntil, while the main looper's clock runs on, for the app's postDelayed polling. */
fun waitWhileTimePasses(condition: () -> Boolean) = waitUntil {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    condition()
}

/** Runs [block] with the stand-in server serving a temporary copy of stubs/ that [block] may change; restores the shared one after. */
fun withServerCopy(block: (root: Path) -> Unit) {
    val root = Files.createTempDirectory("stubs")
    File("stubs").copyRecursively(root.toFile())
    val port = AppTestRunner.server!!.port()
    AppTestRunner.server!!.stop()
    AppTestRunner.server = StubServer.start(port, root)
    try {
        block(root)
    } finally {
        AppTestRunner.restartServer()
        root.toFile().deleteRecursively()
    }
}
