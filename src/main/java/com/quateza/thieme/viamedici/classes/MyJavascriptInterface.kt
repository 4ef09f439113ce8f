/*
 * Receives calls from page script in a WebView and forwards them to ModuleActivity, which holds
 * all resulting state such as expansion, full screen, speed mode and content depth. Arguments
 * arrive as primitives or JSON strings, and the JSON ones are decoded with Gson before the
 * activity is called. Android invokes these methods on a WebView thread rather than the main
 * thread.
 */
package com.quateza.thieme.viamedici.classes

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.javascript.CallbackRequest
import com.quateza.thieme.viamedici.interfaces.javascript.InteractiveAnswer
import com.quateza.thieme.viamedici.interfaces.javascript.Link
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.google.gson.Gson

class MyJavascriptInterface(private val moduleActivity: ModuleActivity) {

    @JavascriptInterface
    fun collapsibleListener(state: String) {
        // Only the exact string "OPEN" counts as expanded, and any other value is treated as
        // collapsed.
        moduleActivity.expanded = state == "OPEN"
        // Forces the options menu to be rebuilt so it reflects the new expanded state.
        moduleActivity.invalidateOptionsMenu()
    }

    @JavascriptInterface
    fun linkEventListener(jsonString: String){
        val link = Gson().fromJson(jsonString, Link::class.java)
        moduleActivity.navigateToModuleByAssetId(link.assetId)
    }

    @JavascriptInterface
    fun callbackRequestListener(jsonString: String){
        val callbackRequest = Gson().fromJson(jsonString, CallbackRequest::class.java)
        // Types other than the three listed are ignored, and SET_TODO throws if either id or
        // assetId is missing.
        when(callbackRequest.type){
            "MODULE_PREVIEW" -> moduleActivity.buildModulePreview(callbackRequest)
            "DRUG_INFO" -> moduleActivity.buildDrugInfo(callbackRequest)
            "SET_TODO" -> moduleActivity.setToDo(callbackRequest.id!!, callbackRequest.assetId!!)
        }
    }

    @JavascriptInterface
    fun fullScreenListener(fullScreen: Boolean){
        moduleActivity.toggleFullScreen(fullScreen)
    }

    @JavascriptInterface
    fun speedModeListener(speedModeActive: Boolean){
        moduleActivity.toggleSpeedMode(speedModeActive)
    }

    @JavascriptInterface
    fun paywallActionListener(output: Any?){
        // The paywall address comes from string resources and is opened by whatever app handles
        // the view intent, and the argument is not read.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(moduleActivity.getString(R.string.url_paywall_link)))
        moduleActivity.startActivity(i)
    }

    @JavascriptInterface
    fun errorListener(message: String, title: String){
        moduleActivity.showWebViewError(message)
    }

    @JavascriptInterface
    fun contentDepthListener(newContentDepth: Int){
        moduleActivity.setContentDepth(newContentDepth)
    }

    @JavascriptInterface
    fun interactiveAnswerEmitter(jsonString: String) {
        // Decodes a JSON array of answers, so an empty array "[]" is still passed on to be saved.
        val answers = Gson().fromJson(jsonString, Array<InteractiveAnswer>::class.java)
        moduleActivity.saveAnswers(answers)
    }

    companion object{
        private const val TAG = "MyJavascriptInterface"
    }
}
