/*
 * Shows one learning module in a WebView and exchanges data with the page's scripts through
 * evaluateJavascript calls and the "Android" JavaScript interface. onCreate reads the asset id,
 * navigation type, filter and parent entry from the launching Intent. It then wires the bottom bar
 * and speed-mode button, and starts two background loads: the left-navigation list that
 * previous/next relies on, and the module itself, which sets up the WebView and the learn tools.
 * Database work runs on plain threads that share one lazily opened SQLite database, and view
 * changes return through runOnUiThread. The learn-tools bottom sheet assigns its lateinit view
 * fields in a callback, and that callback has to have run before initLearnTools or
 * calculateAnswerStatistics reads those fields.
 */
package com.quateza.thieme.viamedici.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat

import app.futured.donut.DonutProgressView
import app.futured.donut.DonutSection

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.BuildConfig
import com.quateza.thieme.viamedici.classes.BaseDownloadActivity
import com.quateza.thieme.viamedici.classes.BaseSearchActivity
import com.quateza.thieme.viamedici.classes.FirebaseEventLogger
import com.quateza.thieme.viamedici.classes.InteractiveModuleData
import com.quateza.thieme.viamedici.classes.MyJavascriptInterface
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.classes.MyWebChromeClient
import com.quateza.thieme.viamedici.classes.MyWebViewClient
import com.quateza.thieme.viamedici.databinding.ActivityModuleBinding
import com.quateza.thieme.viamedici.enums.AnalyticsDataStatusCode
import com.quateza.thieme.viamedici.interfaces.database.Drug
import com.quateza.thieme.viamedici.interfaces.database.GoogleAnalyticsMetaData
import com.quateza.thieme.viamedici.interfaces.database.LeftNavigation
import com.quateza.thieme.viamedici.interfaces.database.Module
import com.quateza.thieme.viamedici.interfaces.http.PageData
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.interfaces.javascript.CallbackRequest
import com.quateza.thieme.viamedici.interfaces.javascript.InteractiveAnswer
import com.quateza.thieme.viamedici.interfaces.javascript.ModulePreview
import com.quateza.thieme.viamedici.services.database.DrugService
import com.quateza.thieme.viamedici.services.database.ModuleInteractiveAnswerService
import com.quateza.thieme.viamedici.services.database.ModuleService
import com.quateza.thieme.viamedici.services.database.NavigationService
import com.quateza.thieme.viamedici.services.http.AnalyticsDataHttpService
import com.quateza.thieme.viamedici.ui.fragments.LeftNavigationFragment
import com.quateza.thieme.viamedici.ui.partial.MyBottomSheetDialogFragment
import com.quateza.thieme.viamedici.utils.Utils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Date

import kotlin.math.roundToInt

/**
 * Keys for the correct and wrong answer sections of the donut chart.
 */
private const val correctAnswersDonutSection = "correct_answers"
private const val wrongAnswersDonutSection = "wrong_answers"

/**
 * Each instance shows exactly one module; moving to another module starts a new instance through
 * navigateToModule instead of reloading the page in place.
 */
class ModuleActivity : BaseDownloadActivity() {
    /**
     * Intent extra keys. onCreate reads all of them, while navigateToModule writes only the type,
     * filter, asset id, title and parent-entry keys, so parentId and sectionId are never passed on
     * to the next module.
     */
    companion object {
        const val TAG: String = "ModuleActivity"
        const val stringAssetId: String = "assetId"
        const val stringType: String = "type"
        const val stringExtendedFilter: String = "extendedFilter"
        const val stringModuleTitle: String = "moduleTitle"
        const val stringParentId: String = "parentId"
        const val stringParentNavigationEntryId: String = "parentNavigationEntryId"
        const val stringSectionId: String = "sectionId"
    }

    lateinit var binding: ActivityModuleBinding
    /**
     * Opened once by initDatabase and shared by every worker thread here; setToDo and the
     * learn-tool listeners check isOpen before writing, because onDestroy closes the helper that
     * owns it.
     */
    lateinit var sqLiteDatabase: SQLiteDatabase
    /**
     * These bottom-sheet views are assigned inside the MyBottomSheetDialogFragment callback in
     * onCreate, not from binding; reading one before that callback has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var switchToDo: SwitchMaterial
    lateinit var switchImppFacts: SwitchMaterial
    lateinit var seekBarStudyProgress: SeekBar
    lateinit var seekBarContentDepth: SeekBar
    lateinit var buttonDeleteAnswers: Button

    private lateinit var imageButtonDismissDialog: ImageButton
    private lateinit var buttonProgressNew: Button
    private lateinit var buttonProgressRead: Button
    private lateinit var buttonProgressLearned: Button
    private lateinit var buttonContentDepthShort: Button
    private lateinit var buttonContentDepthDefault: Button
    private lateinit var buttonContentDepthDeep: Button
    private lateinit var layoutInteractiveAnswers: LinearLayout
    private lateinit var learnToolsDonutViewQuestionStatistics: DonutProgressView
    private lateinit var textViewAnsweredQuestions: TextView
    private lateinit var textViewCorrectAnswers: TextView
    private lateinit var textViewWrongAnswers: TextView
    private lateinit var learnToolsTextViewQuestionStatistics: TextView
    private lateinit var baseSearchActivity: BaseSearchActivity

    /**
     * An Intent extra of 0 is mapped to null in onCreate, so an id of 0 cannot be passed through
     * this field.
     */
    private var parentId: Int? = null
    /**
     * When set, onStop closes the navigation drawer without animation and then clears the flag, so
     * it applies to one stop only.
     */
    var closeOnStop: Boolean = false
    /**
     * Toggled only by the speed-mode button listener; while true, findModule accepts only
     * neighbours that have a compact version.
     */
    private var speedModeActive: Boolean = false
    /**
     * Set by the learn-tools button so that showTutorials may pick the learn-tools overlay once
     * the module and speed-mode tutorials no longer apply.
     */
    private var showLearnToolsTutorial: Boolean = false
    var extendedFilter: String? = null
    private var mySQLiteOpenHelper: MySQLiteOpenHelper? = null
    /**
     * Filled on the initModule worker thread; every analytics call in the listeners dereferences
     * it with !!, so those listeners expect the module load to have finished.
     */
    private var googleAnalyticsMetaData: ArrayList<GoogleAnalyticsMetaData>? = null
    var expanded: Boolean = true
    /**
     * Ordered navigation entries built by initLeftNavigation; findModule walks this list forwards
     * or backwards. It stays empty until that thread finishes, and while it is empty both previous
     * and next are disabled.
     */
    private var flatNavigationArray: ArrayList<LeftNavigation> = arrayListOf()
    /**
     * Kept equal to the content-depth seek bar's progress so that onProgressChanged can return
     * early when the value has not really changed, for example after the bar is reset by the
     * crash-course check.
     */
    private var contentDepth: Int = 1 // 0 = short, 1 = standard, 2 = deep
    /**
     * Empty when the Intent carries no type. "caseStudy", "visualDiagnosis" and "dentistry" change
     * which bottom-sheet sections are visible, and the value is forwarded to the left navigation
     * and to the next module.
     */
    private var navigationType: String = ""
    /**
     * A null value from the Intent ends onCreate through moduleNotFound; all later code
     * dereferences it with !!.
     */
    internal var currentModuleAssetId: String? = ""
    /**
     * Replaced as a whole by saveAnswers; calculateAnswerStatistics counts its answers for the
     * donut charts.
     */
    internal var interactiveModuleData: InteractiveModuleData? = null
    internal lateinit var myBottomSheetDialogFragment: MyBottomSheetDialogFragment
    /**
     * Assigned on the initModule worker thread once the database row is found;
     * calculateAnswerStatistics checks isInitialized, while the listeners assume it has already
     * been set.
     */
    internal lateinit var module: Module

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityModuleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // getIntExtra returns 0 when the extra is missing, and that value is treated as "no
        // parent".
        val intParentId = intent.getIntExtra(stringParentId, 0)
        parentId = if (intParentId == 0) null else intParentId
        currentModuleAssetId = intent.getStringExtra(stringAssetId)
        navigationType = intent.getStringExtra(stringType) ?: ""
        extendedFilter = intent.getStringExtra(stringExtendedFilter)
        val moduleTitle = intent.getStringExtra(stringModuleTitle)
        val parentNavigationEntryId = intent.getStringExtra(stringParentNavigationEntryId)
        val sectionId = intent.getStringExtra(stringSectionId)
        // The close icon is set before setSupportActionBar; enabling home-as-up below makes that
        // icon trigger onSupportNavigateUp.
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            // set the top title
            it.setDisplayHomeAsUpEnabled(true)
            moduleTitle?.let { mTitle ->
                it.title = Html.fromHtml(mTitle, Html.FROM_HTML_MODE_COMPACT)
            }
        }
        // BaseSearchActivity is a helper, not the running activity; this class forwards onCreate,
        // onResume, the options menu, item selection and back presses to it by hand.
        baseSearchActivity = BaseSearchActivity(this)
        baseSearchActivity.onCreate(savedInstanceState)

        // Returning here leaves the bottom sheet, the navigation and the WebView unset; the dialog
        // from moduleNotFound then finishes the activity.
        if (currentModuleAssetId == null) {
            moduleNotFound()
            return
        }

        // The lambda receives the inflated bottom-sheet view and binds the learn-tools fields from
        // it with findViewById.
        myBottomSheetDialogFragment =
            MyBottomSheetDialogFragment(this) { bottomSheetView: View ->
                bottomSheetView.run {
                    imageButtonDismissDialog = findViewById(R.id.imageButtonDismissDialog)
                    seekBarContentDepth = findViewById(R.id.seekBarContentDepth)
                    switchImppFacts = findViewById(R.id.switchImppFacts)
                    switchToDo = findViewById(R.id.switchToDo)
                    seekBarStudyProgress = findViewById(R.id.seekBarStudyProgress)
                    buttonProgressNew = findViewById(R.id.buttonProgressNew)
                    buttonProgressRead = findViewById(R.id.buttonProgressRead)
                    buttonProgressLearned = findViewById(R.id.buttonProgressLearned)
                    buttonContentDepthShort = findViewById(R.id.buttonContentDepthShort)
                    buttonContentDepthDefault = findViewById(R.id.buttonContentDepthDefault)
                    buttonContentDepthDeep = findViewById(R.id.buttonContentDepthDeep)
                    buttonDeleteAnswers = findViewById(R.id.buttonDeleteAnswers)
                    layoutInteractiveAnswers = findViewById(R.id.layoutInteractiveAnswers)
                    learnToolsDonutViewQuestionStatistics =
                        findViewById(R.id.learnToolsDonutViewQuestionStatistics)
                    learnToolsTextViewQuestionStatistics =
                        findViewById(R.id.learnToolsTextViewQuestionStatistics)
                    textViewAnsweredQuestions = findViewById(R.id.textViewAnsweredQuestions)
                    textViewCorrectAnswers = findViewById(R.id.textViewCorrectAnswers)
                    textViewWrongAnswers = findViewById(R.id.textViewWrongAnswers)

                    // For example, type "caseStudy" hides the standard settings and the to-do row
                    // but keeps the interactive-answer block; any other type hides the
                    // interactive-answer block instead.
                    if (navigationType in arrayOf("caseStudy", "visualDiagnosis")) {
                        findViewById<LinearLayout>(R.id.layoutStandardSettings).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layoutSetToDo).visibility = View.GONE
                    } else {
                        layoutInteractiveAnswers.visibility = View.GONE
                    }

                    // Dentistry modules hide the standard settings but, unlike case studies, keep
                    // the to-do row and keep the interactive-answer block hidden.
                    if (navigationType == "dentistry") {
                        findViewById<LinearLayout>(R.id.layoutStandardSettings).visibility = View.GONE
                    }
                }
            }
        // The bottom bar is wired synchronously. The left navigation and the module each load on
        // their own thread and can finish in either order, so both call enableDisablePrevNext when
        // they are done.
        this.initBottomNavigation()
        this.initLeftNavigation(parentNavigationEntryId)
        this.initModule(sectionId, parentNavigationEntryId, savedInstanceState)

        // Tutorials are skipped entirely in filtered mode, which also shows question statistics
        // instead of the speed-mode button.
        if (extendedFilter == null) {
            showTutorials()
        }
    }

    /**
     * Android calls this instead of recreating the activity only for configuration changes the
     * manifest declares, so the tutorial overlays are rebuilt here to pick up resources for the
     * new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // re-inflate the tutorial views for the new configuration
        binding.constraintLayoutModuleActivity.run {
            removeView(this@ModuleActivity.findViewById(R.id.frameLayoutTutorialModule1))
            removeView(this@ModuleActivity.findViewById(R.id.frameLayoutTutorialModule2))
            removeView(this@ModuleActivity.findViewById(R.id.frameLayoutTutorialSpeedmode))
            removeView(this@ModuleActivity.findViewById(R.id.frameLayoutTutorialLearnTools))
        }

        layoutInflater.inflate(
            R.layout.content_activity_module_tutorial_module_1,
            binding.constraintLayoutModuleActivity
        )

        layoutInflater.inflate(
            R.layout.content_activity_module_tutorial_module_2,
            binding.constraintLayoutModuleActivity
        )

        layoutInflater.inflate(
            R.layout.content_activity_module_tutorial_speedmode,
            binding.constraintLayoutModuleActivity
        )

        layoutInflater.inflate(
            R.layout.content_activity_module_tutorial_learn_tools,
            binding.constraintLayoutModuleActivity
        )

        // The same condition as in onCreate decides whether the overlays are shown again after the
        // rebuild.
        if (extendedFilter == null) {
            showTutorials()
        }
    }

    /**
     * On return from the background, the module row is looked up again; if it is gone, for example
     * after data changed meanwhile, the removal dialog finishes the activity.
     */
    override fun onRestart() {
        super.onRestart()
        Thread {
            // initDatabase runs first because this thread may be the first database user after a
            // restart, and it opens the shared database if needed.
            initDatabase()
            val module = ModuleService.get(sqLiteDatabase, currentModuleAssetId!!)
            if (module == null) {
                runOnUiThread {
                    moduleNotFound(currentModuleAssetId)
                }
            }
        }.start()
    }

    /**
     * The stored licence is re-checked each time the activity becomes visible; an empty string
     * stands in when no licence is stored.
     */
    override fun onStart() {
        super.onStart()
        val userLicence = Utils.getEncryptedSharedPreferences(this)
            .getString(getString(R.string.pref_logged_in_user_license), null)

        Utils.getLicense(this, LicenseChangeListener(userLicence ?: "", this), null, false)
    }

    override fun onResume() {
        super.onResume()
        baseSearchActivity.onResume()
    }

    /**
     * The WebView history is written into the same bundle, and initModule later restores it
     * instead of loading the start page.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.content.webViewContent.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        binding.content.webViewContent.restoreState(savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
        if (this.closeOnStop) {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            this.closeOnStop = false
        }
    }

    /**
     * The helper is closed before the activity is torn down; worker threads that start after this
     * point find the database closed.
     */
    override fun onDestroy() {
        this.mySQLiteOpenHelper?.close()
        super.onDestroy()
    }

    /**
     * Only one of the two collapse and expand actions is shown, chosen by expanded: with expanded
     * true, only collapse is visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
            R.menu.activity_module_menu,
            menu
        )

        val menuExpand = menu.findItem(R.id.action_expand_content)
        val menuCollapse = menu.findItem(R.id.action_collapse_content)

        if (this.expanded) menuExpand.isVisible = false
        else menuCollapse.isVisible = false

        baseSearchActivity.onCreateOptionsMenu(menu)
        return true
    }

    /**
     * The search helper always sees the item first. Collapse and expand send the global state to
     * the page script and return false; any other item reaches the default handling only when the
     * search helper reported it as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val searchItemHandled = baseSearchActivity.onOptionsItemSelected(item)

        return when (item.itemId) {
            R.id.action_collapse_content -> {
                this.binding.content.webViewContent.evaluateJavascript(
                    "setCollapsibleGlobalState(\"COLLAPSED\")",
                    null
                )
                false
            }
            R.id.action_expand_content -> {
                this.binding.content.webViewContent.evaluateJavascript(
                    "setCollapsibleGlobalState(\"OPEN\")",
                    null
                )
                false
            }
            else -> {
                if (searchItemHandled) super.onOptionsItemSelected(item)
                else false
            }
        }
    }

    /**
     * The search helper decides first; only when it returns true does the default back behaviour
     * finish the activity.
     */
    override fun onBackPressed() {
        if (baseSearchActivity.onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * Up leaves the module stack for HomeActivity: CLEAR_TOP removes activities above an existing
     * HomeActivity, and SINGLE_TOP delivers the Intent to that instance instead of creating a new
     * one.
     */
    override fun onSupportNavigateUp(): Boolean {
        val intent = Intent(this@ModuleActivity, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        startActivity(intent)
        return true
    }

    /**
     * All four overlays are hidden first, and then at most one is shown, in priority order: the
     * two-step module tutorial, then the speed-mode tutorial, then the learn-tools tutorial. Each
     * branch needs its "seen" preference to be false, and closing the overlay sets that
     * preference.
     */
    private fun showTutorials() {
        val preferences = Utils.getSharedPreferences(this)
        // The editor is shared by the click listeners below; each listener applies its own single
        // put.
        val preferencesEditor = preferences.edit()
        val tutorial1 = binding.tutorial1.frameLayoutTutorialModule1
        val tutorial2 = binding.tutorial2.frameLayoutTutorialModule2
        val speedModeTutorial = binding.tutorial3.frameLayoutTutorialSpeedmode
        val learnToolsTutorial = binding.learnTools.frameLayoutTutorialLearnTools

        tutorial1.visibility = View.GONE
        tutorial2.visibility = View.GONE
        speedModeTutorial.visibility = View.GONE
        learnToolsTutorial.visibility = View.GONE

        if (!preferences.getBoolean(getString(R.string.pref_module_tutorial_seen), false)) {
            val buttonTutorialNextModule1 = binding.tutorial1.buttonTutorialNextModule1
            val buttonTutorialCloseModule2 = binding.tutorial2.buttonTutorialCloseModule2

            // Step one is shown now, its next button swaps it for step two, and only step two's
            // close button records the tutorial as seen.
            tutorial1.visibility = View.VISIBLE

            buttonTutorialNextModule1.setOnClickListener {
                tutorial1.visibility = View.GONE
                tutorial2.visibility = View.VISIBLE
            }

            buttonTutorialCloseModule2.setOnClickListener {
                tutorial2.visibility = View.GONE
                preferencesEditor.putBoolean(getString(R.string.pref_module_tutorial_seen), true).apply()
            }
        } else if (speedModeActive && !preferences.getBoolean(getString(R.string.pref_speed_mode_tutorial_seen), false)) {
            val buttonTutorialCloseModule3 = binding.tutorial3.buttonTutorialCloseSpeedmode

            speedModeTutorial.visibility = View.VISIBLE

            buttonTutorialCloseModule3.setOnClickListener {
                speedModeTutorial.visibility = View.GONE
                preferencesEditor.putBoolean(getString(R.string.pref_speed_mode_tutorial_seen), true).apply()
            }
        } else if (showLearnToolsTutorial && !preferences.getBoolean(getString(R.string.pref_learn_tools_tutorial_seen), false)) {
            val buttonTutorialCloseLearnTools = binding.learnTools.buttonTutorialCloseLearnTools

            learnToolsTutorial.visibility = View.VISIBLE
            buttonTutorialCloseLearnTools.setOnClickListener {
                learnToolsTutorial.visibility = View.GONE
                preferencesEditor.putBoolean(getString(R.string.pref_learn_tools_tutorial_seen), true).apply()
                // Once the preference is stored, this click takes the other path in the
                // learn-tools button listener and opens the bottom sheet the user originally asked
                // for.
                binding.content.imageButtonLearnTools.performClick()
            }
        }
    }
    /**
     * On a worker thread: reads definitions and chips, loads the module row, sends the open event,
     * merges the definitions into the page JSON, logs analytics, then configures the WebView on
     * the UI thread, wires previous/next and records the visit in the user data. When no row is
     * found, the removal dialog is shown instead.
     */
    private fun initModule(sectionId: String?, parentNavigationEntryId: String?, savedInstanceState: Bundle?) {
        Thread {
            initDatabase()

            val definitions = ModuleService.listDefinitions(sqLiteDatabase, this.currentModuleAssetId!!)
            val chips = ModuleService.listChips(sqLiteDatabase, this.currentModuleAssetId!!)

            ModuleService.get(sqLiteDatabase, this.currentModuleAssetId!!)?.let {
                module = it
                // The donut charts are rebuilt as soon as module is set, because the percentages
                // divide by the module's total question count.
                runOnUiThread { buildDonutSections() }
                // Path example: parent entry "abc" and slug part "heart" give "abc/heart"; with no
                // parent entry from the Intent, the module's primary entry id is used in its
                // place.
                AnalyticsDataHttpService.send(
                    this,
                    "open",
                    "module_open",
                    AnalyticsDataStatusCode.OK,
                    "learningUnit",
                    Date(),
                    currentModuleAssetId,
                    "${parentNavigationEntryId ?: module.primaryNavigationEntryId}/${module.titleAsSlugPart}"
                )
                // The stored page JSON is parsed into PageData, its definitions are replaced by
                // the rows read above, and it is serialized back; with Gson, only properties that
                // PageData declares are kept after this round trip.
                val pageData = Gson().fromJson(module.pageData, PageData::class.java)
                pageData.definitions = definitions
                module.pageData = Gson().toJson(pageData, PageData::class.java)

                // With no parent entry, an empty string is used for the lookup.
                val googleAnalyticsMetaData: ArrayList<GoogleAnalyticsMetaData> = NavigationService.getByParentNavigationEntryId(sqLiteDatabase, parentNavigationEntryId ?: "")
                this.googleAnalyticsMetaData = googleAnalyticsMetaData

                FirebaseEventLogger.logEvent(
                    this,
                    Firebase.analytics,
                    "module_view",
                    bundleOf(
                        "category" to "Lernmodule",
                        "label" to module.title,
                        "action" to "open"
                    ),
                    module,
                    googleAnalyticsMetaData
                )

                runOnUiThread {
                    // The learn tools attach listeners to views, so they are set up on the UI
                    // thread, with the same parent-entry fallback as the analytics path.
                    this.initLearnTools(parentNavigationEntryId ?: module.primaryNavigationEntryId)

                    // Remote inspection of the WebView is enabled only in debug builds.
                    WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)

                    val currentModuleWebView = binding.content.webViewContent
                    val webSettings: WebSettings = currentModuleWebView.settings

                    webSettings.javaScriptEnabled = true
                    webSettings.domStorageEnabled = true
                    // The start page is loaded from a file asset URL; JavaScript, DOM storage and
                    // file-URL access have to be set before loadUrl for that page to work.
                    webSettings.allowUniversalAccessFromFileURLs = true
                    // The chips and the optional section id from the Intent reach the page only
                    // through this client's setup object.
                    currentModuleWebView.webViewClient = MyWebViewClient(currentModuleWebView.context, ModuleWebViewSetup(currentModuleWebView, this, chips, sectionId))

                    when {
                        // On restore, the saved history is reloaded, and this branch neither adds
                        // the "Android" interface nor sets the chrome client.
                        savedInstanceState != null -> // restore the saved state
                            currentModuleWebView.restoreState(savedInstanceState)
                        else -> {
                            // Page scripts call back into this activity through the name
                            // "Android", for example to save answers or request drug info and
                            // previews.
                            currentModuleWebView.addJavascriptInterface(
                                MyJavascriptInterface(this),
                                "Android"
                            )
                            currentModuleWebView.webChromeClient = MyWebChromeClient(this, currentModuleWebView)
                            // run module normally
                            currentModuleWebView.loadUrl(getString(R.string.url_assets) + "/index_web.html")
                        }
                    }
                }

                // findModule runs at click time against the navigation list as it is then. The !!
                // relies on enableDisablePrevNext having disabled the button when no neighbour
                // exists.
                binding.content.imageButtonPrev.setOnClickListener {
                    val prevModule = this.findModule("prev")!!
                    this.navigateToModule(
                        prevModule.moduleAssetId!!,
                        prevModule.moduleTitle!!,
                        prevModule.parentNavigationEntryId
                    )
                }
                binding.content.imageButtonNext.setOnClickListener {
                    val nextModule = this.findModule("next")!!
                    this.navigateToModule(
                        nextModule.moduleAssetId!!,
                        nextModule.moduleTitle!!,
                        nextModule.parentNavigationEntryId
                    )
                }
                this.enableDisablePrevNext()
                // Stores the current date and the parent entry for this module in the user data.
                Utils.addOrUpdateEntry(
                    sqLiteDatabase,
                    Sync.ModuleUserData(
                        currentModuleAssetId!!,
                        Utils.formatDateInLocale(),
                        parentNavigationEntryId,
                        null,
                        null,
                        null,
                        null,
                        null
                    ),
                    1
                )
            } ?: run {
                runOnUiThread {
                    moduleNotFound()
                }
            }
        }.start()
    }

    /**
     * Resolves the parent entry for a linked module, then navigates to it. When no module row
     * matches the asset id, nothing happens.
     */
    fun navigateToModuleByAssetId(assetId: String) {
        Thread {
            initDatabase()
            ModuleService.getByAssetId(sqLiteDatabase, assetId)?.let { module ->
                val param = intent.getStringExtra(stringParentNavigationEntryId)
                // With no parent id in the Intent, the module's primary entry is used, and
                // clearTop is true only if that entry equals the same null or empty value.
                if (param.isNullOrEmpty()) {
                    runOnUiThread {
                        navigateToModule(
                            module.assetId,
                            module.title ?: "",
                            module.primaryNavigationEntryId,
                            module.primaryNavigationEntryId == param
                        )
                    }
                } else {
                    // Example: the Intent parent is "n7" and the entry found for "n7" and this
                    // asset has parent "n7", so the navigation stays under "n7" with clearTop
                    // true; with no entry found, the primary entry is used instead.
                    val navigationEntry = NavigationService.getByNavigationEntryIdAndAssetId(sqLiteDatabase, param, assetId)
                    val parentNavigationEntryId = navigationEntry?.parentNavigationEntryId ?: module.primaryNavigationEntryId
                    runOnUiThread {
                        navigateToModule(
                            module.assetId,
                            module.title ?: "",
                            parentNavigationEntryId,
                            parentNavigationEntryId == param
                        )
                    }
                }
            }
        }.start()
    }

    /**
     * Answers a page request for drug information. A blank target or an unknown drug returns
     * without calling callCallback, so the page receives no reply.
     */
    fun buildDrugInfo(request: CallbackRequest) {
        if (request.target.isNullOrEmpty()) {
            return
        }

        Thread {
            initDatabase()
            val drug = DrugService().getDrug(sqLiteDatabase, request.target)
            val userLicence = Utils.getEncryptedSharedPreferences(this).getString(getString(
                R.string.pref_logged_in_user_license
            ), null)
            runOnUiThread {
                val currentModuleWebView = binding.content.webViewContent
                drug?.apply {
                    // The licence flag is set on the drug before serializing, so the page can tell
                    // whether the user is a premium user.
                    drug.isLicensed = Utils.isPremiumUser(userLicence)
                    val json = Gson().toJson(drug, Drug::class.java)
                    // Gson.toJson turns the request id, title and content into quoted, escaped
                    // JavaScript string literals, while the drug object itself is inserted as a
                    // JSON object literal.
                    currentModuleWebView.evaluateJavascript(
                        "callCallback(${Gson().toJson(request.id)}, prepareDrugInfo($json, ${Gson().toJson(drug.title)}, ${Gson().toJson(drug.content)}))",
                        null
                    )
                }
            }
        }.start()
    }

    /**
     * Builds a link preview for another module and hands it to the page's applyLinkPreviewLogic
     * with that module's filtered content. A blank asset id returns without any callback.
     */
    fun buildModulePreview(request: CallbackRequest) {
        if (request.assetId.isNullOrEmpty()) {
            return
        }

        Thread {
            val modulePreview = ModulePreview(request.assetId)
            modulePreview.linkId = request.target ?: ""
            modulePreview.isLicensed = false
            Utils.getEncryptedSharedPreferences(this)
                .getString(getString(R.string.pref_logged_in_user_license), null)?.let {
                // Here `module` is the activity property, the module currently shown; the local of
                // the same name is declared only further down.
                modulePreview.isLicensed = Utils.userHasLicence(module, it)
            }
            // A preview is marked as a preview exactly when the licence check did not pass; with
            // no stored licence it stays unlicensed.
            modulePreview.isPreview = !modulePreview.isLicensed

            // If no module row is found, this stays null and the string template inserts the
            // literal null, so the page receives filterHhcContent(null) and an untitled preview.
            var moduleContent: String? = null
            initDatabase()
            val module = ModuleService.getByAssetIdIncludeToDo(sqLiteDatabase, request.assetId)

            module?.run {
                moduleContent = this.pageData
                modulePreview.title = arrayOf(PageData.ContentItem("text", this.title, null, null))
                modulePreview.onTodoList = this.todo
                // The chips come from the previewed module's own asset id, not from the current
                // module.
                modulePreview.isPartOf.addAll(ModuleService.listChips(sqLiteDatabase, this.assetId))
            }

            runOnUiThread {
                val currentModuleWebView = binding.content.webViewContent
                currentModuleWebView.evaluateJavascript(
                    "callCallback(${Gson().toJson(request.id)}, applyLinkPreviewLogic(${
                        Gson().toJson(
                            modulePreview,
                            ModulePreview::class.java
                        )
                    }, filterHhcContent($moduleContent)))",
                    null
                )
            }
        }.start()
    }

    /**
     * Adds a module to the to-do list for a page request and replies true once the row is written.
     * This method does not call initDatabase, so an earlier thread must already have opened the
     * database.
     */
    fun setToDo(requestId: String, assetId: String) {
        Thread {
            if (sqLiteDatabase.isOpen) {
                try {
                    // An unknown asset id ends the thread with no callback to the page.
                    val module = ModuleService.getByAssetId(sqLiteDatabase, assetId) ?: return@Thread
                    Utils.addOrUpdateEntry(
                        sqLiteDatabase,
                        Sync.ModuleUserData(
                            module.assetId,
                            null,
                            null,
                            null,
                            null,
                            true,
                            Utils.formatDateInLocale(),
                            module.primaryNavigationEntryId
                        ),
                        1
                    )

                    // The reply is sent before the analytics lookup, so the page is not kept
                    // waiting for the logging step.
                    runOnUiThread {
                        val currentModuleWebView = binding.content.webViewContent
                        currentModuleWebView.evaluateJavascript(
                            "callCallback(${Gson().toJson(requestId)}, true)",
                            null
                        )
                    }

                    val googleAnalyticsMetaData: ArrayList<GoogleAnalyticsMetaData> = NavigationService.getByParentNavigationEntryId(sqLiteDatabase, module.primaryNavigationEntryId)
                    FirebaseEventLogger.logEvent(
                        this,
                        Firebase.analytics,
                        "interaction",
                        bundleOf(
                            "category" to "Lerntools",
                            "label" to "TODO-Liste",
                            "action" to "add"
                        ),
                        module,
                        googleAnalyticsMetaData
                    )
                } catch (exception: SQLException) {
                    Log.e(TAG, exception.localizedMessage!!)
                } catch (exception: IllegalStateException) {
                    Log.e("SearchFragment", exception.localizedMessage!!)
                }
            }
        }.start()
    }

    /**
     * Hides or shows the bottom bar, the speed-mode button and the app bar together; posting to
     * the UI thread lets callers on any thread use it.
     */
    fun toggleFullScreen(fullScreen: Boolean) {
        this@ModuleActivity.runOnUiThread {
            binding.content.linearLayoutBottomNavigation.visibility =
                if (fullScreen) View.GONE else View.VISIBLE
            binding.content.floatingActionButtonSpeedMode.visibility =
                if (fullScreen) View.GONE else View.VISIBLE
            binding.appBarLayoutModule.visibility =
                if (fullScreen) View.GONE else View.VISIBLE
        }
    }

    /**
     * Shows the message in white text in a long snackbar over the module content.
     */
    fun showWebViewError(message: String) {
        Snackbar.make(binding.content.constraintLayoutModule, message, Snackbar.LENGTH_LONG)
            .setTextColor(getColor(R.color.colorWhite)).show()
    }

    /**
     * The page can only switch speed mode off. The simulated click runs the full deactivation path
     * (icon, preference, page script, navigation and analytics); a request to switch on is
     * ignored.
     */
    fun toggleSpeedMode(speedModeActive: Boolean) {
        if (!speedModeActive && this.speedModeActive) {
            this@ModuleActivity.runOnUiThread {
                binding.content.floatingActionButtonSpeedMode.performClick()
            }
        }
    }

    /**
     * Moves the seek bar, and its listener then applies the crash-course rule, saves the
     * preference and sends setContentDepth back to the page.
     */
    fun setContentDepth(newContentDepth: Int) {
        this@ModuleActivity.runOnUiThread {
            seekBarContentDepth.progress = newContentDepth
        }
    }

    /**
     * An empty array is ignored. Otherwise the stored answers are replaced as a whole, the charts
     * are refreshed on the UI thread and the data is saved on the calling thread.
     */
    fun saveAnswers(interactiveAnswers: Array<InteractiveAnswer>) {
        if (interactiveAnswers.isNotEmpty()) {
            this.interactiveModuleData =
                InteractiveModuleData(currentModuleAssetId!!, interactiveAnswers)
            runOnUiThread { buildDonutSections() }
            ModuleInteractiveAnswerService().saveInteractiveModuleData(sqLiteDatabase, arrayOf(interactiveModuleData!!))
        }
    }

    /**
     * The links button opens the navigation drawer. The learn-tools button first shows its
     * one-time tutorial and afterwards opens the bottom sheet.
     */
    private fun initBottomNavigation() {
        val sharedPref = Utils.getSharedPreferences(this)
        binding.content.imageButtonLinksNavigation.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START, true)
        }
        binding.content.imageButtonLearnTools.setOnClickListener {
            if (extendedFilter == null
                && !sharedPref.getBoolean(getString(R.string.pref_learn_tools_tutorial_seen), false)) {
                this.showLearnToolsTutorial = true
                showTutorials()
            } else {
                this.myBottomSheetDialogFragment.show(
                    supportFragmentManager,
                    "TAG"
                )
            }
        }

        // Without a filter, the question statistics are hidden and the speed-mode button is
        // active; with a filter, the statistics are shown and that button stops taking clicks.
        if (extendedFilter == null) {
            binding.content.layoutInteractiveAnswerStatistics.visibility =
                View.GONE
            setSpeedModeButtonListener()
        } else {
            displayQuestionStatistics()
        }
    }

    /**
     * Counts correct and wrong answers, writes the counts and the correct percentage into four
     * text views and returns Utils.questionStatistics of the two percentages. Because it writes
     * text views, it has to run on the UI thread.
     */
    private fun calculateAnswerStatistics(): Pair<Float, Float> {
        var correctAnswers = 0f
        var wrongAnswers = 0f
        var correctAnswersPercentage = 0f
        var wrongAnswersPercentage = 0f

        // Before the module is loaded, the total is taken as 0.
        val interactiveQuestionCount = if (this::module.isInitialized) module.interactiveQuestionCount else 0
        if (this.interactiveModuleData?.answers != null && this.interactiveModuleData?.answers?.isNotEmpty() == true) {
            for (answer in this.interactiveModuleData?.answers!!) {
                // Answers whose correct value is null count as neither correct nor wrong.
                if (answer.correct != null) {
                    if (answer.correct == true) {
                        correctAnswers += 1f
                    } else {
                        wrongAnswers += 1f
                    }
                }
            }

            // Percentages are taken of all questions in the module, not of the answered ones: with
            // 10 questions, 3 correct and 1 wrong give 30 and 10, and the answered text shows 4 of
            // 10.
            correctAnswersPercentage = correctAnswers * 100f / interactiveQuestionCount
            wrongAnswersPercentage = 100f * wrongAnswers / interactiveQuestionCount
        }

        textViewAnsweredQuestions.text =
            getString(
                R.string.text_learn_tools_answered_questions,
                (correctAnswers + wrongAnswers).roundToInt().toString(),
                interactiveQuestionCount.toString()
            )

        textViewCorrectAnswers.text = correctAnswers.roundToInt().toString()
        textViewWrongAnswers.text = wrongAnswers.roundToInt().toString()

        binding.content.textViewQuestionStatistics.text =
            getString(
                R.string.text_percentage,
                correctAnswersPercentage.roundToInt().toString()
            )

        learnToolsTextViewQuestionStatistics.text =
            getString(
                R.string.text_percentage,
                correctAnswersPercentage.roundToInt().toString()
            )

        return Utils.questionStatistics(correctAnswersPercentage, wrongAnswersPercentage)
    }

    private fun displayQuestionStatistics() {
        runOnUiThread {
            binding.content.layoutInteractiveAnswerStatistics.visibility = View.VISIBLE
            binding.content.floatingActionButtonSpeedMode.isFocusable = false
            binding.content.floatingActionButtonSpeedMode.isClickable = false
        }
    }

    /**
     * Both donut views get the same two sections, green for correct and red for wrong, with a cap
     * of 100 to match the percentage values.
     */
    internal fun buildDonutSections() {
        binding.content.donutViewQuestionStatistics.cap = 100f
        learnToolsDonutViewQuestionStatistics.cap = 100f

        val (correctAnswers, wrongAnswers) = this.calculateAnswerStatistics()
        val correctAnswersSection = DonutSection(
            name = "correct_answers",
            color = getColor(R.color.colorGreen),
            amount = correctAnswers
        )

        val wrongAnswersSection = DonutSection(
            name = "wrong_answers",
            color = getColor(R.color.colorRed),
            amount = wrongAnswers
        )

        binding.content.donutViewQuestionStatistics.submitData(
            listOf(
                correctAnswersSection,
                wrongAnswersSection
            )
        )

        learnToolsDonutViewQuestionStatistics.submitData(
            listOf(
                correctAnswersSection,
                wrongAnswersSection
            )
        )
    }

    /**
     * Starts the speed-mode button in its inactive look and toggles it on click. Modules without a
     * compact version show a toast and change nothing.
     */
    private fun setSpeedModeButtonListener() {
        binding.content.floatingActionButtonSpeedMode.setImageResource(R.drawable.ic_speed_black_24dp)
        binding.content.floatingActionButtonSpeedMode.isFocusable = true
        binding.content.floatingActionButtonSpeedMode.isClickable = true
        binding.content.floatingActionButtonSpeedMode.setOnClickListener {
            if (!module.hasCompact) {
                Toast.makeText(
                    this,
                    getString(R.string.text_module_speed_mode_unavailable),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            val button = it as FloatingActionButton
            when {
                !speedModeActive -> {
                    speedModeActive = true
                    button.setImageResource(R.drawable.ic_speed_white_24dp)
                    button.backgroundTintList = ColorStateList.valueOf(
                        getColor(R.color.colorGreen)
                    )
                    // Switching on may show the speed-mode tutorial, which showTutorials allows
                    // only after the module tutorial has been seen.
                    showTutorials()
                }
                else -> {
                    speedModeActive = false
                    button.setImageResource(R.drawable.ic_speed_black_24dp)
                    button.backgroundTintList = ColorStateList.valueOf(
                        getColor(R.color.colorWhite)
                    )
                }
            }
            // The new state is saved and sent to the page. Previous/next are then recalculated,
            // because in speed mode findModule skips entries that have no compact version.
            Utils.getSharedPreferences(this).edit()
                .putBoolean(getString(R.string.pref_speed_mode), speedModeActive).apply()
            val currentModuleWebView = binding.content.webViewContent
            currentModuleWebView.evaluateJavascript("setSpeedMode($speedModeActive)", null)
            this.enableDisablePrevNext()

            FirebaseEventLogger.logEvent(
                this,
                Firebase.analytics,
                "interaction",
                bundleOf(
                    "category" to "Lerntools",
                    "label" to "Speedmode",
                    "action" to if (speedModeActive) "activate" else "deactivate"
                ),
                module,
                googleAnalyticsMetaData!!
            )
        }
    }

    /**
     * Looks up the navigation branch on a worker thread, builds the flat list used for
     * previous/next and puts a LeftNavigationFragment into the drawer. If no branch is found, no
     * fragment is added and the list stays empty.
     */
    private fun initLeftNavigation(parentNavigationEntryId: String?) {
        Thread {
            initDatabase()

            // The fallback order is the branch of the Intent's parent entry, then the branch of
            // the module's primary entry, then the branch found by the asset id.
            var navigationEntryId = NavigationService.getBranchId(sqLiteDatabase, parentNavigationEntryId ?: "")
            if (navigationEntryId == null) {
                val module = ModuleService.getByAssetId(sqLiteDatabase, currentModuleAssetId!!)
                if (module != null) {
                    if (module.primaryNavigationEntryId != null) {
                        navigationEntryId =
                            NavigationService.getBranchId(sqLiteDatabase, module.primaryNavigationEntryId!!)
                    }
                    if (navigationEntryId == null) {
                        navigationEntryId =
                            NavigationService.getBranchIdByAssetId(sqLiteDatabase, currentModuleAssetId!!)
                    }
                }
            }

            if (navigationEntryId != null) {
                this.flatNavigationArray =
                    NavigationService.listLeftNavigation(sqLiteDatabase, navigationEntryId, navigationType, extendedFilter)

                val transaction = supportFragmentManager.beginTransaction()

                val leftNavigationFragment = LeftNavigationFragment()
                // The fragment receives the list as a JSON string together with the current asset
                // id, type and filter.
                leftNavigationFragment.arguments =
                    bundleOf(
                        "flatNavigationArray" to Gson().toJson(flatNavigationArray),
                        "currentModuleAssetId" to currentModuleAssetId,
                        "navigationType" to navigationType,
                        "extendedFilter" to extendedFilter
                    )

                transaction.replace(R.id.frameLayoutLeftNavigation, leftNavigationFragment)
                transaction.commit()

                runOnUiThread {
                    this.enableDisablePrevNext()
                }
            }
        }.start()
    }

    /**
     * Attaches the bottom-sheet listeners: content depth, highlighting of IMPP facts, to-do and
     * study progress. Each change is saved, sent to the page or database, and logged to analytics.
     */
    private fun initLearnTools(parentNavigationEntryId: String?) {
        val sharedPref = Utils.getSharedPreferences(this)

        imageButtonDismissDialog.setOnClickListener {
            myBottomSheetDialogFragment.dismiss()
        }

        seekBarContentDepth.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Example: the bar is at 1 and the user picks 0 in a module without a crash
                // course. A toast is shown, the bar is set back to 1, and that second call returns
                // here because 1 equals contentDepth.
                if (contentDepth == progress) {
                    return
                }

                // the short version needs a crash course, otherwise reset to the current depth
                if (progress == 0 && !module.hasCrashCourse) {
                    Toast.makeText(
                        this@ModuleActivity,
                        getString(R.string.text_module_content_depth_short_unavailable),
                        Toast.LENGTH_SHORT
                    ).show()
                    seekBarContentDepth.progress = contentDepth
                    sharedPref.edit().putInt(getString(R.string.pref_content_depth), contentDepth).apply()
                    return
                }

                // contentDepth is updated before enableDisablePrevNext runs, because findModule
                // reads it to skip entries without a crash course at depth 0.
                contentDepth = progress
                sharedPref.edit().putInt(getString(R.string.pref_content_depth), progress).apply()
                val currentModuleWebView = binding.content.webViewContent
                currentModuleWebView.evaluateJavascript("setContentDepth($progress)", null)
                enableDisablePrevNext()

                FirebaseEventLogger.logEvent(
                    this@ModuleActivity,
                    Firebase.analytics,
                    "interaction",
                    bundleOf(
                        "category" to "Lerntools",
                        "label" to "Inhaltstiefe",
                        "action" to when (progress) {
                            0 -> "[change to] kurz gefasst"
                            1 -> "[change to] standard"
                            2 -> "[change to] vertieft"
                            else -> "[change to] unbekannt"
                        }
                    ),
                    module,
                    googleAnalyticsMetaData!!
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // The three buttons only move the bar, so they go through the same checks as dragging it.
        buttonContentDepthShort.setOnClickListener {
            seekBarContentDepth.progress = 0
        }
        buttonContentDepthDefault.setOnClickListener {
            seekBarContentDepth.progress = 1
        }
        buttonContentDepthDeep.setOnClickListener {
            seekBarContentDepth.progress = 2
        }

        // Saves the highlight choice and applies it to the page immediately through
        // setImppHighlight.
        switchImppFacts.setOnCheckedChangeListener { _, isChecked ->
            sharedPref.edit()
                .putBoolean(getString(R.string.pref_mark_impp_facts_yellow), isChecked).apply()
            val currentModuleWebView = binding.content.webViewContent
            currentModuleWebView.evaluateJavascript("setImppHighlight($isChecked)", null)

            FirebaseEventLogger.logEvent(
                this,
                Firebase.analytics,
                "interaction",
                bundleOf(
                    "category" to "Lerntools",
                    "label" to "IMPP-Fakten",
                    "action" to if (isChecked) "activate" else "deactivate"
                ),
                module,
                googleAnalyticsMetaData!!
            )
        }

        // The database write happens on its own thread, while the analytics event is logged at
        // once, whether or not the write later succeeds.
        switchToDo.setOnCheckedChangeListener { _, isChecked ->
            Thread {
                if (sqLiteDatabase.isOpen) {
                    try {
                        Utils.addOrUpdateEntry(
                            sqLiteDatabase,
                            Sync.ModuleUserData(
                                currentModuleAssetId!!,
                                null,
                                null,
                                null,
                                null,
                                isChecked,
                                Utils.formatDateInLocale(),
                                parentNavigationEntryId
                            ),
                            1
                        )
                    } catch (exception: SQLException) {
                        Log.e(TAG, exception.localizedMessage!!)
                    } catch (exception: IllegalStateException) {
                        Log.e("SearchFragment", exception.localizedMessage!!)
                    }
                }
            }.start()

            FirebaseEventLogger.logEvent(
                this,
                Firebase.analytics,
                "interaction",
                bundleOf(
                    "category" to "Lerntools",
                    "label" to "TODO-Liste",
                    "action" to if (isChecked) "add" else "remove"
                ),
                module,
                googleAnalyticsMetaData!!
            )
        }

        seekBarStudyProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for every change, including changes made by the three buttons below; each
            // change starts its own write thread.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Thread {
                    if (sqLiteDatabase.isOpen) {
                        try {
                            // the study progress is stored as 0, 50 or 100
                            Utils.addOrUpdateEntry(
                                sqLiteDatabase,
                                Sync.ModuleUserData(
                                    currentModuleAssetId!!,
                                    null,
                                    null,
                                    progress * 50,
                                    Utils.formatDateInLocale(),
                                    null,
                                    null,
                                    null
                                ),
                                1
                            )
                        } catch (exception: SQLException) {
                            Log.e(TAG, exception.localizedMessage!!)
                        } catch (exception: IllegalStateException) {
                            Log.e("SearchFragment", exception.localizedMessage!!)
                        }
                    }
                }.start()

                FirebaseEventLogger.logEvent(
                    this@ModuleActivity,
                    Firebase.analytics,
                    "interaction",
                    bundleOf(
                        "category" to "Lerntools",
                        "label" to "Lernstatus",
                        "action" to when (progress) {
                            0 -> "[change to] neu"
                            1 -> "[change to] gelesen"
                            2 -> "[change to] gelernt"
                            else -> "[change to] unbekannt"
                        }
                    ),
                    module,
                    googleAnalyticsMetaData!!
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        buttonProgressNew.setOnClickListener {
            seekBarStudyProgress.progress = 0
        }
        buttonProgressRead.setOnClickListener {
            seekBarStudyProgress.progress = 1
        }
        buttonProgressLearned.setOnClickListener {
            seekBarStudyProgress.progress = 2
        }
    }

    /**
     * Starts a new ModuleActivity that carries the current type and filter. With clearTop, if a
     * ModuleActivity is already in the task, the activities above it are removed before this
     * Intent is delivered.
     */
    fun navigateToModule(assetId: String, moduleTitle: String, parentNavigationEntryId: String?, clearTop: Boolean = true) {
        val intent = Intent(this, ModuleActivity::class.java)
        intent.putExtra(stringType, navigationType)
        intent.putExtra(stringExtendedFilter, extendedFilter)
        intent.putExtra(stringAssetId, assetId)
        intent.putExtra(stringModuleTitle, moduleTitle)
        intent.putExtra(stringParentNavigationEntryId, parentNavigationEntryId)

        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        startActivity(intent)
    }

    /**
     * The thread only posts to the UI thread, so findModule and the button changes always run
     * there. A missing neighbour disables its button and dims it to a quarter of full opacity.
     */
    private fun enableDisablePrevNext() {
        Thread {
            runOnUiThread {
                var prevModule = this.findModule("prev")
                var nextModule = this.findModule("next")

                if (prevModule == null) {
                    binding.content.imageButtonPrev.isEnabled = false
                    binding.content.imageButtonPrev.alpha = 0.25f
                } else {
                    binding.content.imageButtonPrev.isEnabled = true
                    binding.content.imageButtonPrev.alpha = 1f
                }

                if (nextModule == null) {
                    binding.content.imageButtonNext.isEnabled = false
                    binding.content.imageButtonNext.alpha = 0.25f
                } else {
                    binding.content.imageButtonNext.isEnabled = true
                    binding.content.imageButtonNext.alpha = 1f
                }
            }
        }.start()
    }

    /**
     * Skips entries until the current asset id is found, then returns the first following entry
     * that fits the mode: speed mode needs a compact version, depth 0 needs a crash course, and
     * otherwise any entry with an asset id fits. "prev" walks a reversed view. The result is null
     * if the current module is absent or nothing fits.
     */
    private fun findModule(type: String): LeftNavigation? {
        var foundSelf = false

        val iterator: Iterator<LeftNavigation> =
            if (type == "next") this.flatNavigationArray.iterator()
            else flatNavigationArray.asReversed().iterator()

        for (leftNavigation: LeftNavigation in iterator) {
            if (!foundSelf) {
                if (leftNavigation.moduleAssetId == currentModuleAssetId) {
                    foundSelf = true
                }
            } else {
                when {
                    // Example: list A, B (no compact), C (compact), current A with speed mode on;
                    // "next" skips B and returns C. Speed mode is checked before content depth.
                    speedModeActive -> if (leftNavigation.moduleHasCompact) return leftNavigation
                    contentDepth == 0 -> if (leftNavigation.moduleHasCrashCourse) return leftNavigation
                    leftNavigation.moduleAssetId != null -> return leftNavigation
                }
            }
        }

        return null
    }

    /**
     * Records a non-fatal crash report with the removal texts and the asset id, where a null id is
     * recorded as the text "null". Then a dialog that cannot be cancelled is shown, and confirming
     * it finishes the activity.
     */
    private fun moduleNotFound(assetId: String? = null) {
        FirebaseCrashlytics.getInstance().apply {
            setCustomKeys {
                key(
                    "error_reason",
                    this@ModuleActivity.getString(R.string.text_module_removed_headline)
                )
                key(
                    "error_message",
                    this@ModuleActivity.getString(R.string.text_module_removed_body)
                )
                key("assetId", assetId.toString())
            }

            recordException(Resources.NotFoundException())
        }

        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(getString(R.string.text_module_removed_headline))
            .setMessage(getString(R.string.text_module_removed_body))
            .setNegativeButton(R.string.action_ok) { _: DialogInterface?, _: Int ->
                finish()
            }
            .setOnCancelListener { finish() }
            .create()
            .show()
    }

    /**
     * Synchronized on the activity, so the threads that onCreate starts at the same time create
     * only one helper and one database handle; later calls reuse both.
     */
    @Synchronized
    private fun initDatabase() {
        mySQLiteOpenHelper = mySQLiteOpenHelper ?: MySQLiteOpenHelper(this)

        if (!this::sqLiteDatabase.isInitialized) {
            sqLiteDatabase = mySQLiteOpenHelper!!.writableDatabase
        }
    }
}
