/*
 * Fills the module's web view with environment URLs, an access token, metadata and page data, then
 * restores the native controls around it from preferences and module state. Free modules get their
 * page data unchanged. Other modules get it wrapped in the page's paywall function unless a stored
 * licence, recent and with an untampered clock, grants the module. When an extended filter is set,
 * saved interactive answers are loaded from the database into both the activity and the page, and
 * the delete-answers button is wired to clear them. activity.module is read here without the guard
 * that LicenseChangeListener uses, so it must already be assigned.
 */
package com.quateza.thieme.viamedici.ui

import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Toast
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.DateTampering
import com.quateza.thieme.viamedici.interfaces.database.Chip
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.interfaces.javascript.Meta
import com.quateza.thieme.viamedici.services.database.ModuleInteractiveAnswerService
import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson

internal class ModuleWebViewSetup(private val webView: WebView, private val activity: ModuleActivity, private val chips: ArrayList<Chip>, private val sectionId: String?):
    () -> Unit {
    override operator fun invoke() {
        val offlineImageBaseUrl = webView.context.filesDir.absolutePath + "/package/images/"
        val imageBaseUrl = Utils.getEnvironmentSpecificAssetId(webView.context, "url_delivery") +  "/images/"
        val sharedPreferences = Utils.getEncryptedSharedPreferences(webView.context)
        val json = Gson()
        // The last stored sync response supplies the 3D model version, so the model folder follows
        // whatever the latest sync recorded.
        val syncResponse = json.fromJson(sharedPreferences.getString(activity.getString(R.string.pref_sync_data), "")!!, Sync.Response::class.java)
        // If m3dVersion is null, the URL is the environment base followed by a single slash.
        val models3dBaseUrl = Utils.getEnvironmentSpecificAssetId(webView.context, "m3d_base") + (syncResponse.m3dVersion ?: "") + "/"
        activity.binding.content.webViewContent.evaluateJavascript("setModels3dBaseUrl(\"$models3dBaseUrl\")", null)
        activity.binding.content.webViewContent.evaluateJavascript("setOfflineImageBaseUrl(\"$offlineImageBaseUrl\")", null)
        activity.binding.content.webViewContent.evaluateJavascript("setImageBaseUrl(\"$imageBaseUrl\")", null)
        activity.binding.content.webViewContent.evaluateJavascript("setIsLoggedIn(true)", null)

        val httpService = HttpService()
        // The token arrives through a callback and may reach the page after the data calls below.
        // A null token or a failure leaves the page without a token, and the failure is only
        // logged.
        httpService.getValidAccessToken(webView.context, { accessToken: String? ->
            if(accessToken != null)
            {
                activity.binding.content.webViewContent.evaluateJavascript("setAccessToken(\"$accessToken\")", null)
            }
        }, { Log.d("ModuleActivity", "Could not get access token") }, false)
        // Gson serialises Meta into a JavaScript object literal holding the title (an empty string
        // if absent), impp, the chips passed in and both eref fields.
        activity.binding.content.webViewContent.evaluateJavascript("setJsonMeta(${Gson().toJson(Meta(activity.module.title ?: "", activity.module.impp, chips, activity.module.erefCover, activity.module.erefSource), Meta::class.java)})", null)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(activity.binding.content.webViewContent, true)

        if(activity.module.free) {
            activity.binding.content.webViewContent.evaluateJavascript("setPremiumContent(false)", null)
            activity.binding.content.webViewContent.evaluateJavascript("setJsonData(filterHhcContent(${activity.module.pageData}))", null)
        } else {
            val userLicenseString = sharedPreferences.getString(webView.context.getString(R.string.pref_logged_in_user_license), null)
            val lastSyncTime = sharedPreferences.getLong(webView.context.getString(R.string.pref_last_synced), 0L)

            // Licences are only trusted for ten days after the last sync and if the clock was not tampered with
            if(userLicenseString != null && lastSyncTime + 864000000L > System.currentTimeMillis() && !DateTampering.timeWasTampered(webView.context))
            {
                val hasLicense = Utils.userHasLicence(activity.module, userLicenseString)
                activity.binding.content.webViewContent.evaluateJavascript("setJsonUserLicenses({\"premium\": $hasLicense})", null)
                if(hasLicense)
                {
                    activity.binding.content.webViewContent.evaluateJavascript("setJsonData(filterHhcContent(${activity.module.pageData}))", null)
                } else {
                    activity.binding.content.webViewContent.evaluateJavascript("setJsonData(filterHhcContent(applyPaywallToContent(${activity.module.pageData})))", null)
                }
            } else {
                activity.binding.content.webViewContent.evaluateJavascript("setJsonUserLicenses({})", null)
                activity.binding.content.webViewContent.evaluateJavascript("setJsonData(filterHhcContent(applyPaywallToContent(${activity.module.pageData})))", null)
            }
            // This is sent for every non-free module whatever the licence. Unlocking depends only
            // on the licence object and the paywall applied above.
            activity.binding.content.webViewContent.evaluateJavascript("setPremiumContent(true)", null)
        }

        if(sectionId != null)
        {
            // Gson quotes and escapes the section id, so setHash receives a valid JavaScript
            // string literal.
            activity.binding.content.webViewContent.evaluateJavascript("setHash(${json.toJson(sectionId)})", null)
        }

        // Interactive answers are loaded and the delete button is wired only when the activity has
        // an extended filter.
        if(activity.extendedFilter != null)
        {
            val moduleInteractiveAnswerService = ModuleInteractiveAnswerService()
            // The lookup is keyed by the current module asset id together with its page data. A
            // null result leaves the activity's previous interactiveModuleData in place and skips
            // the page update.
            val interactiveModuleData = moduleInteractiveAnswerService.getInteractiveModuleDataForModule(activity.sqLiteDatabase, activity.currentModuleAssetId, activity.module.pageData)
            if(interactiveModuleData != null)
            {
                activity.interactiveModuleData = interactiveModuleData
                activity.buildDonutSections()
                // An empty answer array is not pushed, so the page keeps its initial answer state.
                if(interactiveModuleData.answers.isNotEmpty())
                {
                    val jsonAnswers = Gson().toJson(interactiveModuleData.answers)
                    activity.binding.content.webViewContent.evaluateJavascript("setJSONInteractiveAnswers($jsonAnswers)", null)
                }
            }
            // The listener reads activity.interactiveModuleData when clicked, not the local value,
            // so it sees later changes. It clears the database rows, the in-memory array and the
            // page list together. The sheet is dismissed even when there was nothing to delete.
            activity.buttonDeleteAnswers.setOnClickListener {
                if(activity.interactiveModuleData != null)
                {
                    if(activity.interactiveModuleData!!.answers.isNotEmpty())
                    {
                        ModuleInteractiveAnswerService().deleteAnswersForModule(activity.sqLiteDatabase, activity.currentModuleAssetId!!)
                        activity.interactiveModuleData!!.answers = arrayOf()
                        activity.binding.content.webViewContent.evaluateJavascript("setJSONInteractiveAnswers([])", null)
                        activity.buildDonutSections()
                        Toast.makeText(activity, activity.getString(R.string.text_delete_answers_success), Toast.LENGTH_SHORT).show()
                    }
                }
                activity.myBottomSheetDialogFragment.dismiss()
            }
        }
        activity.binding.content.floatingActionButtonSpeedMode.visibility = View.VISIBLE
        activity.binding.content.linearLayoutBottomNavigation.visibility = View.VISIBLE

        val mySharedPreferences = Utils.getSharedPreferences(webView.context)
        // A stored speed-mode preference is applied by clicking the button, so the mode is
        // switched on through the button's own click handler.
        if(mySharedPreferences.getBoolean(activity.getString(R.string.pref_speed_mode), false))
            activity.binding.content.floatingActionButtonSpeedMode.performClick()

        // Unset preferences default to content depth 1 and yellow impp-fact marking on. Passing
        // false to setProgress applies the value without animation.
        activity.seekBarContentDepth.setProgress(mySharedPreferences.getInt(activity.getString(R.string.pref_content_depth), 1), false)
        activity.switchImppFacts.isChecked = mySharedPreferences.getBoolean(activity.getString(R.string.pref_mark_impp_facts_yellow), true)
        activity.switchToDo.isChecked = activity.module.todo
        // Integer division maps study progress onto the seek bar in steps of 50. For example, 149
        // gives 2 and 150 gives 3.
        activity.seekBarStudyProgress.setProgress(activity.module.studyProgress/50, false)
    }
}
