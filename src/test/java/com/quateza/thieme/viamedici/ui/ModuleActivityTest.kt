/*
 * Opens ModuleActivity with the intents its callers build, over an installed content package, and
 * checks what it does with the page in its WebView. That covers the data and settings it sends,
 * the bridge calls it answers, navigation, the paywall and modules missing from the package.
 * RecordingWebView is installed as the WebView shadow so every evaluated script is kept, and tests
 * read those scripts through the scripts and lastData extensions. Each opened activity is
 * recorded. After every test, every function named in its scripts must be defined by
 * index_web.html.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.app
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MyJavascriptInterface
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.interfaces.TreeNode
import com.quateza.thieme.viamedici.interfaces.database.LeftNavigation
import com.quateza.thieme.viamedici.services.database.ModuleInteractiveAnswerService
import com.quateza.thieme.viamedici.services.database.NavigationService
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import stubserver.StubServer
import java.time.Duration

/** Keeps every script the app evaluates in the page (ShadowWebView keeps only the last). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * Holds the scripts in evaluation order, one list per WebView, so each activity's scripts are
     * read apart.
     */
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        // Passing the call on keeps the base shadow's behaviour for everything else.
        super.evaluateJavascript(script, callback)
    }
}

/** A module opened as its callers open it, with the content package installed. */
@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class ModuleActivityTest {
    private val opened = mutableListOf<ModuleActivity>()
    /**
     * Read once, on first use, from a path relative to the directory the tests run in.
     */
    private val page: String by lazy { java.io.File("src/main/assets/index_web.html").readText() }

    @Before
    fun setUp() = installContent()

    /** Every function the app called in the page is one the page defines. */
    @After
    fun pageDefinesWhatTheAppCalls() {
        // Takes any name directly before "(" that starts the script or follows "(" or ",". From
        // callCallback("cb2", prepareDrugInfo({ it takes callCallback and prepareDrugInfo; a name
        // after "." is not taken.
        val names = opened.flatMap { it.scripts }.flatMap { script ->
            Regex("""(?:^|[(,]\s*)([A-Za-z_]\w*)\(""").findAll(script).map { it.groupValues[1] }
        }.toSet()
        // Each name must appear in the page text as "function name(".
        names.forEach { assertTrue("page lacks $it", page.contains("function $it(")) }
    }

    private fun open(intent: Intent): ActivityController<ModuleActivity> {
        // setup drives the activity from create through resume to visible.
        val controller = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup()
        val activity = controller.get().also { opened += it }
        // Drops activities started during setup, so tests see only the ones their own actions
        // start.
        shadowOf(activity).clearNextStartedActivities()
        val webView = activity.binding.content.webViewContent
        // Robolectric's WebView loads no page and never calls onPageFinished itself. So this waits
        // for the activity to load a URL, then calls the client by hand so the activity's
        // page-ready work runs.
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        return controller
    }

    /** The extras HistoryFragment puts in its intent. */
    private fun fromHistory(assetId: String, title: String, parent: String) =
        Intent(app, ModuleActivity::class.java).putExtra("assetId", assetId)
            .putExtra("moduleTitle", title).putExtra("parentNavigationEntryId", parent)

    /** The extras ModuleNavigationFragment puts in its intent for a leaf of the content tree. */
    private fun fromTree(type: String, assetId: String, title: String, parent: String, filter: String? = null) =
        fromHistory(assetId, title, parent).putExtra("type", type).putExtra("parentId", 1)
            .apply { filter?.let { putExtra("extendedFilter", it) } }

    /**
     * The case study opened from the tree with the "all" filter, as the answer tests open it.
     */
    private fun openCaseStudy() =
        open(fromTree("caseStudy", "lm-fall-atemnot", "Fall: Atemnot bei Belastung", "faelle", "all")).get()

    /**
     * Extracts this activity's RecordingWebView shadow to reach its script list.
     */
    private val ModuleActivity.scripts get() = Shadow.extract<RecordingWebView>(binding.content.webViewContent).scripts
    /**
     * The last script that sent page data. last throws if none was sent.
     */
    private val ModuleActivity.lastData get() = scripts.last { it.startsWith("setJsonData(") }

    /** Calls the bridge as the page does, from a thread of its own. */
    private fun ModuleActivity.fromPage(call: MyJavascriptInterface.() -> Unit) {
        // The bridge is registered under the name "Android"; the cast fails if another object is
        // there.
        val bridge = shadowOf(binding.content.webViewContent).getJavascriptInterface("Android") as MyJavascriptInterface
        var error: Throwable? = null
        // A real WebView calls bridge methods off the main thread, so the call runs on a new
        // thread. join waits for it, and any throwable is rethrown here so it fails the test.
        Thread { try { bridge.call() } catch (e: Throwable) { error = e } }.apply { start(); join() }
        error?.let { throw it }
    }

    private fun startedAssetId(activity: ModuleActivity): String? {
        // peek leaves the intent in place, so nextStartedActivity can take it below.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.getStringExtra("assetId")
    }

    // ---- what a module screen does

    @Test
    fun aFreeModuleGetsItsPageDataAndStaysOpen() {
        // Only events after this count are searched, so events from before this open cannot
        // satisfy the wait.
        val events = StubServer.ANALYTICS_EVENTS.size
        val activity = open(fromHistory("lm-herzzyklus", "Herzzyklus", "vk-physiologie-herz")).get()

        assertTrue(shadowOf(activity.binding.content.webViewContent).lastLoadedUrl.endsWith("/index_web.html"))
        // A free module's data is wrapped in filterHhcContent alone, starts with a preview field,
        // and premium content is switched off.
        assertTrue(activity.lastData.startsWith("setJsonData(filterHhcContent({\"preview\""))
        assertTrue(activity.lastData.contains("herzzyklus-systole"))
        assertTrue(activity.scripts.contains("setPremiumContent(false)"))
        waitUntil { StubServer.ANALYTICS_EVENTS.drop(events).any { it["event"] == "module_open" && it["moduleAssetId"] == "lm-herzzyklus" } }
        assertFalse(activity.isFinishing)
        // the page calls only bridge methods the app offers
        val bridge = MyJavascriptInterface::class.java.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.map { it.name }
        Regex("""android\('(\w+)'""").findAll(page).forEach { assertTrue(it.groupValues[1] in bridge) }
    }

    @Test
    fun aLicensedModuleWithoutRightsGetsThePaywall() {
        val activity = open(fromTree("subject", "lm-herzinsuffizienz", "Herzinsuffizienz", "k-innere-kardiologie")).get()

        // Unlike a free module's data, this data also passes through applyPaywallToContent, and
        // premium content is on.
        assertTrue(activity.lastData.startsWith("setJsonData(filterHhcContent(applyPaywallToContent({"))
        assertTrue(activity.scripts.contains("setPremiumContent(true)"))
        // The page's paywall action must open the paywall URL in the browser.
        activity.fromPage { paywallActionListener("paywall") }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(app.getString(R.string.url_paywall_link)), intent.data)
    }

    @Test
    fun theDrawerOpensAtTheModuleAndPrevNextOpenTheNeighbours() {
        val first = open(fromHistory("lm-herzzyklus", "Herzzyklus", "vk-physiologie-herz")).get()
        val list = first.findViewById<ListView>(R.id.listViewLeftNavigation)
        // The drawer's adapter, its selection and the next button are all set after setup, so all
        // three are awaited together.
        waitUntil { list.adapter != null && list.selectedItemPosition >= 0 && first.binding.content.imageButtonNext.isEnabled }
        @Suppress("UNCHECKED_CAST")
        val selected = list.adapter.getItem(list.selectedItemPosition) as TreeNode<LeftNavigation>
        assertEquals("lm-herzzyklus", selected.navigation.moduleAssetId)
        // Previous is disabled for lm-herzzyklus, the module the drawer opened at.
        assertFalse(first.binding.content.imageButtonPrev.isEnabled)

        first.binding.content.imageButtonNext.performClick()
        // Next starts ModuleActivity for the following module. That intent is opened as a second
        // activity, whose previous button leads back.
        val next = shadowOf(first).nextStartedActivity
        assertEquals("lm-erregungsbildung", next.getStringExtra("assetId"))
        val second = open(next).get()
        waitUntil { second.binding.content.imageButtonPrev.isEnabled }
        second.binding.content.imageButtonPrev.performClick()
        assertEquals("lm-herzzyklus", startedAssetId(second))
    }

    @Test
    fun answersFromThePageAreStoredShownAndDeleted() {
        val activity = openCaseStudy()
        activity.fromPage {
            // Two answers, one of them correct, give 1 of 2 = 50 %, shown both as text and as two
            // equal donut segments.
            interactiveAnswerEmitter("""[{"id":"q-atemnot-1","answer":"b","correct":true},{"id":"q-atemnot-2","answer":"b","correct":false}]""")
        }
        waitUntil { activity.binding.content.textViewQuestionStatistics.text == "50 %" }
        assertEquals(listOf(50f, 50f), activity.binding.content.donutViewQuestionStatistics.getData().map { it.amount })
        // Reads the stored answers again on each call, so it reflects the delete below.
        val stored = { ModuleInteractiveAnswerService().getInteractiveModuleData(activity.sqLiteDatabase, "lm-fall-atemnot")[0].answers }
        assertEquals(listOf("q-atemnot-1", "q-atemnot-2"), stored().map { it.id })

        activity.binding.content.imageButtonLearnTools.performClick()
        // The delete button is in the learn-tools sheet, so the sheet must be added before the
        // button is clicked.
        waitUntil { activity.myBottomSheetDialogFragment.isAdded }
        activity.buttonDeleteAnswers.performClick()
        assertEquals(0, stored().size)
        // Deleting sends the page an empty answer list and drops the percentage to 0 %.
        assertEquals("setJSONInteractiveAnswers([])", activity.scripts.last())
        assertEquals("0 %", activity.binding.content.textViewQuestionStatistics.text)
    }

    // ---- the rules these rest on

    @Test
    fun storedAnswersComeBackOnReopeningWithoutThoseOfRemovedQuestions() {
        val controller = open(fromTree("caseStudy", "lm-fall-atemnot", "Fall: Atemnot bei Belastung", "faelle", "all"))
        controller.get().fromPage {
            interactiveAnswerEmitter("""[{"id":"q-atemnot-1","answer":"b","correct":true},{"id":"q-entfernt","answer":"a","correct":false}]""")
        }
        // Ends the first activity fully before reopening, so the answers must come from storage.
        controller.pause().stop().destroy()

        val activity = openCaseStudy()
        // Only the q-atemnot-1 answer is sent back. The statistic stays at 50 % with that one
        // correct answer, so the dropped answer is not counted.
        assertEquals("""setJSONInteractiveAnswers([{"id":"q-atemnot-1","answer":"b","correct":true}])""",
            activity.scripts.single { it.startsWith("setJSONInteractiveAnswers") })
        assertEquals("50 %", activity.binding.content.textViewQuestionStatistics.text)
    }

    @Test
    fun speedModeContentDepthAndImppHighlightAreKeptForTheNextModule() {
        val first = open(fromHistory("lm-herzzyklus", "Herzzyklus", "vk-physiologie-herz")).get()
        first.binding.content.floatingActionButtonSpeedMode.performClick()
        // Each change is sent to the page at once: speed mode on, depth 0, highlight off.
        first.seekBarContentDepth.progress = 0
        first.switchImppFacts.isChecked = false
        assertTrue(first.scripts.containsAll(listOf("setSpeedMode(true)", "setContentDepth(0)", "setImppHighlight(false)")))

        val next = open(fromHistory("lm-herzinsuffizienz", "Herzinsuffizienz", "k-innere-kardiologie")).get()
        // The next module starts with the first module's speed mode and depth. Its highlight
        // switch stays off, and no highlight-on script is sent.
        assertTrue(next.scripts.containsAll(listOf("setSpeedMode(true)", "setContentDepth(0)")))
        assertFalse(next.switchImppFacts.isChecked)
        assertFalse(next.scripts.contains("setImppHighlight(true)"))
    }

    @Test
    fun speedModeAndShortVersionAreRefusedWhereTheModuleHasNone() {
        // lm-borreliose offers neither a speed mode nor a short version.
        val activity = open(fromHistory("lm-borreliose", "Lyme-Borreliose", "k-dermatologie-infektionen")).get()
        activity.binding.content.floatingActionButtonSpeedMode.performClick()
        assertEquals(app.getString(R.string.text_module_speed_mode_unavailable), ShadowToast.getTextOfLatestToast())
        // Depth 0 is refused with a toast, and the bar is set back to 1.
        activity.seekBarContentDepth.progress = 0
        assertEquals(app.getString(R.string.text_module_content_depth_short_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(1, activity.seekBarContentDepth.progress)
        // Nothing is stored or sent for the refused settings.
        assertFalse(Utils.getSharedPreferences(app).getBoolean(app.getString(R.string.pref_speed_mode), false))
        assertFalse(activity.scripts.any { it.startsWith("setSpeedMode") || it.startsWith("setContentDepth") })
    }

    @Test
    fun thePagesCallbackRequestsAreAnswered() {
        val activity = open(fromHistory("lm-herzzyklus", "Herzzyklus", "vk-physiologie-herz")).get()
        activity.fromPage {
            // SET_TODO must put the module on the to-do list and answer true. DRUG_INFO must
            // answer with drug data for its target. MODULE_PREVIEW must answer with preview data
            // for the linked module.
            callbackRequestListener("""{"assetId":"lm-herzinsuffizienz","id":"cb1","target":null,"type":"SET_TODO","onTodoList":true}""")
            callbackRequestListener("""{"assetId":null,"id":"cb2","target":"wirkstoff-ibuprofen","type":"DRUG_INFO","onTodoList":null}""")
            callbackRequestListener("""{"assetId":"lm-erregungsbildung","id":"cb3","target":"erregungsbildung-sinusknoten","type":"MODULE_PREVIEW","onTodoList":null}""")
        }
        // a drug whose title and text are plain text reach the page as string literals
        activity.sqLiteDatabase.execSQL("INSERT INTO DRUGS (drugId, title, source, content) VALUES ('wirkstoff-ass', 'ASS 100', 'Quelle', 'Hemmt die Thrombozytenaggregation.')")
        // Sent after the insert, so the answer can use the new row; its title and content must end
        // the call as quoted strings.
        activity.fromPage { callbackRequestListener("""{"assetId":null,"id":"cb4","target":"wirkstoff-ass","type":"DRUG_INFO","onTodoList":null}""") }
        val answer = { id: String -> activity.scripts.firstOrNull { it.startsWith("callCallback(\"$id\", ") } }
        // Waits until all four answers have been sent, in any order.
        waitUntil { answer("cb1") != null && answer("cb2") != null && answer("cb3") != null && answer("cb4") != null }

        assertEquals("callCallback(\"cb1\", true)", answer("cb1"))
        assertTrue("lm-herzinsuffizienz" in NavigationService.listToDos(activity.sqLiteDatabase).map { it.moduleAssetId })
        assertTrue(answer("cb2")!!.startsWith("callCallback(\"cb2\", prepareDrugInfo({\"id\":\"wirkstoff-ibuprofen\""))
        // The ibuprofen answer must mark it unlicensed.
        assertTrue(answer("cb2")!!.contains("\"isLicensed\":false"))
        assertTrue(answer("cb3")!!.startsWith("callCallback(\"cb3\", applyLinkPreviewLogic({\"assetId\":\"lm-erregungsbildung\""))
        assertTrue(answer("cb3")!!.contains("\"isPreview\":true"))
        assertTrue(answer("cb4")!!.endsWith(", \"ASS 100\", \"Hemmt die Thrombozytenaggregation.\"))"))
    }

    @Test
    fun pageEventsOpenTheLinkedModuleAndToggleCollapsing() {
        val activity = open(fromHistory("lm-herzzyklus", "Herzzyklus", "vk-physiologie-herz")).get()
        // A module link in the page starts ModuleActivity for the linked asset.
        activity.fromPage { linkEventListener("""{"assetId":"lm-erregungsbildung","linkType":"module","hash":""}""") }
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("lm-erregungsbildung", startedAssetId(activity))

        activity.fromPage { collapsibleListener("COLLAPSED") }
        waitUntil {
            // Idling the looper 20 ms on each check lets posted work run until the expand item
            // shows for the collapsed content.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            activity.binding.toolbar.menu.findItem(R.id.action_expand_content).isVisible
        }
        shadowOf(activity).clickMenuItem(R.id.action_expand_content)
        // The expand action tells the page to open every collapsible.
        assertEquals("setCollapsibleGlobalState(\"OPEN\")", activity.scripts.last())
    }

    @Test
    fun aLicenceWithdrawnOnTheServerPutsThePaywallBackOnReturn() {
        val controller = open(fromTree("subject", "lm-herzinsuffizienz", "Herzinsuffizienz", "k-innere-kardiologie"))
        val activity = controller.get()
        // the licence stored at an earlier sign-in still granted the module's subject
        Utils.getEncryptedSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_logged_in_user_license), """{"rights":["VM_INN"]}""").commit()
        // Clearing the list leaves only scripts sent on return.
        activity.scripts.clear()
        // Takes the activity through leaving and returning: pause, stop, restart, start, resume.
        controller.pause().stop().restart().start().resume()

        waitUntil { activity.scripts.any { it.startsWith("setJsonData(") } }
        // On return the licences are sent first, now not premium, and the data comes with the
        // paywall again.
        assertEquals("setJsonUserLicenses({\"premium\": false})", activity.scripts.first())
        assertTrue(activity.lastData.startsWith("setJsonData(filterHhcContent(applyPaywallToContent({"))
    }

    @Test
    fun aSearchResultOpensAtItsSectionAlsoWhereTheDrawerDoesNotListTheModule() {
        // the extras SearchFragment puts in its intent; the subject tree lists no case studies
        val activity = open(fromHistory("lm-fall-atemnot", "Fall: Atemnot bei Belastung", "k-innere-kardiologie")
            .putExtra("sectionId", "fall-atemnot-befund")).get()
        // The drawer is awaited even though it does not list this module.
        waitUntil { activity.findViewById<ListView>(R.id.listViewLeftNavigation)?.adapter != null }
        // The page is told to jump to the searched section.
        assertTrue(activity.scripts.contains("setHash(\"fall-atemnot-befund\")"))
        // With the module absent from the drawer, next stays disabled and the activity stays open.
        assertFalse(activity.binding.content.imageButtonNext.isEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aModuleNoLongerInThePackageTellsSoAndCloses() {
        // Built without open, which would wait for a page URL.
        val activity = Robolectric.buildActivity(ModuleActivity::class.java, fromHistory("lm-entfernt", "Entfernt", "vk-physiologie-herz")).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog shows the removed-module text, and its negative button must close the
        // activity.
        assertEquals(app.getString(R.string.text_module_removed_body), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { activity.isFinishing }
    }
}
