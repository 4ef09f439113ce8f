/*
 * Shows a web session in a WebView, set up from three intent extras, and turns search links on
 * that page into native module screens. onCreate first inflates the views and the WebView, then
 * checks the extras; if they are invalid, the activity finishes. ExonHttpService returns session
 * data, which picks the URL to load. Before each load, an eRights session id is fetched and set as
 * an SSO cookie. Links containing "exon-suche" are not loaded. Their query is resolved to a
 * module, which opens in ModuleActivity.
 */
package com.quateza.thieme.viamedici.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.volley.Response
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.BaseDownloadActivity
import com.quateza.thieme.viamedici.classes.IntentHelper
import com.quateza.thieme.viamedici.databinding.ActivityExonBinding
import com.quateza.thieme.viamedici.enums.ExonSearchType
import com.quateza.thieme.viamedici.enums.SpecialNavigationType
import com.quateza.thieme.viamedici.interfaces.http.ExonInformation
import com.quateza.thieme.viamedici.interfaces.http.ExonLink
import com.quateza.thieme.viamedici.services.http.ExonHttpService
import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.utils.Utils

class ExonActivity : BaseDownloadActivity() {

    private lateinit var binding: ActivityExonBinding
    private lateinit var navigationId: String
    private lateinit var assetId: String
    private lateinit var specialType: SpecialNavigationType
    /**
     * Null until the first session response arrives, then holds the latest one.
     */
    private var exonInfo: ExonInformation? = null

    private lateinit var webView: WebView

    companion object {
        const val TAG = "ExonActivity"
        const val stringNavigationId = "navigationId"
        const val stringAssetId = "assetId"
        const val stringSpecialType = "specialType"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setupViews()
        // setupViews must run first, because the later callbacks use the lateinit webView and
        // would throw if it were unset.
        if (this.loadIntentParams())
            this.loadExonInformation()
        else {
            Log.d(TAG, "Intent variables are not valid")
            finish()
        }
    }

    private fun setupViews() {
        this.binding = ActivityExonBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.exon_activity_title)
        setSupportActionBar(binding.toolbar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        this.setupWebView()
    }

    private fun setupWebView() {
        this.webView = findViewById(R.id.webViewExon)

        this.webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL, so the page stays put. The
            // match is on "exon-suche" anywhere in the URL, including its query.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url?.contains("exon-suche") == true) {
                    Log.d(TAG, "OPEN LINK $url")
                    searchModule(url)
                    return true
                }
                return false
            }
        }

        // Remote debugging of web contents is enabled only when the installed app is flagged
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        this.webView.clearCache(true)
        this.webView.settings.javaScriptEnabled = true
        this.webView.settings.domStorageEnabled = true

    }

    private fun loadIntentParams(): Boolean {
        val specialTypeExtra = intent.getSerializableExtra(stringSpecialType) as SpecialNavigationType?

        val params = arrayOf<Any?>(
            intent.getStringExtra(stringNavigationId),
            intent.getStringExtra(stringAssetId),
            specialTypeExtra
        )
        println("${params[0]}, ${params[1]}, ${params[2]}")

        // Validation runs before the casts, so the non-null casts below cannot meet a null. The
        // array index order must match the casts.
        if (!IntentHelper.validateVariables(*params))
            return false

        this.navigationId = params[0] as String
        this.assetId = params[1] as String
        this.specialType = params[2] as SpecialNavigationType

        return true
    }

    private fun loadExonInformation() {
        ExonHttpService.startExonSession(this.navigationId, this.assetId, this.specialType, this, { data: ExonInformation ->
            exonInfo = data
            if (data.backLink != null) {
                this.loadWebview(data.backLink!!)
            } else if (data.sessionId != null) {
                val exonUrl = Utils.getEnvironmentSpecificAssetId(this, "url_exon")
                var link = exonUrl + data.sessionId!!
                this.loadWebview(link)
            }
        })
    }

    private fun loadWebview(exonLink: String) {
        HttpService().getErightsSessionId(this, Response.Listener<String?> {
            erightsSessionId ->
            Log.d(TAG, "Link: $exonLink");
            // The cookie is set only for a non-null id. The page is loaded either way, so a null
            // id loads it without the SSO cookie.
            erightsSessionId?.let {
                var cookieManager = CookieManager.getInstance()
                cookieManager.acceptCookie()
                val cookieUrl = ".publisher.example"
                var cookie = "THIEME_SSO=$erightsSessionId; Domain=.publisher.example; Path=/"
                cookieManager.setCookie(cookieUrl, cookie)
                // Lets this WebView send and accept the cookie on pages from other domains.
                cookieManager.setAcceptThirdPartyCookies(this.webView, true)
                Log.d(TAG, "SSOCookie set!")
            }

            this.webView.loadUrl(exonLink)
        })
    }

    private fun searchModule(searchUrl: String) {
        // Only the text between the first and second "?" is used. For example,
        // "…/exon-suche?topic=42" gives "topic=42", which splits into ["topic", "42"]. A query
        // such as "a=1&b=2" splits into three parts and is ignored.
        val splitInput = searchUrl.split("?").getOrNull(1)
        splitInput?.let { input ->
            val lastSplits = input.split("=")
            if (lastSplits.size == 2) {
                // A key that fromString cannot map gives null, so no request is made.
                val exonType = ExonSearchType.fromString(lastSplits.get(0))
                exonType?.let { type ->
                    val keyValue = lastSplits.get(1)
                    Log.d(TAG, "Search for ${type.value} with value: ${keyValue}")

                    ExonHttpService.resolveExonSearchlink(type, keyValue, this, { module: ExonLink.ExonLinkResultEntry? ->
                        this.openModule(module)
                    })
                }
            }
        }
    }

    private fun openModule(module: ExonLink.ExonLinkResultEntry?) {
        // A null result, or one without an assetId, opens nothing.
        module?.let { info ->
            val moduleAssetId = info.assetId
            if (moduleAssetId != null) {
                // The first segment of the slug becomes the parent id. For example, "cardio/heart"
                // gives "cardio".
                val parentNavigationId = info.slug?.split("/")?.getOrNull(0)
                val moduleIntent = Intent(this, ModuleActivity::class.java)
                moduleIntent.putExtra("assetId", moduleAssetId)
                moduleIntent.putExtra("moduleTitle", info.title)
                if (parentNavigationId != null)
                    moduleIntent.putExtra("parentNavigationEntryId", parentNavigationId)
                startActivity(moduleIntent)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val intent = Intent(this, HomeActivity::class.java)
        // If HomeActivity is already in the task, these flags reuse it and drop the activities
        // above it, instead of creating a new instance.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        return true
    }
}
