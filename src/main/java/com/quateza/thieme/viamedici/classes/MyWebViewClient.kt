/*
 * Serves a WebView's requests from local sources instead of the network. Image URLs containing
 * "package/images/" are mapped to files on the device, with a bundled fallback picture. All other
 * URLs go to a WebViewAssetLoader over the app's assets, and scripts get their MIME type forced.
 * Page-finished events are forwarded to the optional callback and load errors are only logged.
 * shouldOverrideUrlLoading stops every page-initiated navigation.
 */
package com.quateza.thieme.viamedici.classes

import android.content.Context
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

import com.quateza.thieme.viamedici.R

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class MyWebViewClient(
    private val context: Context,
    private val onPageFinished: (() -> Unit)? = null
) :
    WebViewClient() {

    companion object {
        private const val TAG = "MyWebViewClient"
    }

    /**
     * The "/" path handler maps every path on the loader's domain onto the app's assets folder.
     */
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context))
        .build()

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageFinished?.invoke()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        Log.d(TAG, "onReceivedError: ")
        Log.d(TAG, request?.url.toString())
        Log.d(TAG, error?.description.toString())
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // Check for image requests
        if (request?.url?.toString()?.contains("package/images/", true) == true) {
            // Remove params and the asset URL prefix from the URI
            val path =
                request.url.toString().split("?")[0].replace(context.getString(R.string.url_assets), "")
            // Canonicalizing resolves ".." segments and links first, so the check below tests the
            // real path, which must still contain package/images/.
            val file = File(path).canonicalFile
            val inputStream: InputStream?
            val imageResponse: WebResourceResponse
            if (file.path.contains("package/images/", true) && file.exists() && !file.isDirectory) {
                inputStream = FileInputStream(file)
                // The type is declared as image/png whatever the file's extension.
                imageResponse = WebResourceResponse("image/png", "UTF-8", inputStream)
            } else {
                // Missing files, directories and paths that resolve elsewhere all get the bundled
                // raw image, so image requests never reach the network.
                inputStream = context.resources.openRawResource(R.raw.no_image_available)
                imageResponse = WebResourceResponse("image/jpg", "UTF-8", inputStream)
            }
            return imageResponse
        } else {
            var response: WebResourceResponse? = null
            if (request?.url?.toString() != null && request.url.toString().endsWith(".js", true)) {
                response = assetLoader.shouldInterceptRequest(request.url)
                // The MIME type is overridden only when the loader handled the URL; a null
                // response skips this.
                response?.mimeType = "text/javascript"
            } else if (request?.url != null) {
                response = assetLoader.shouldInterceptRequest(request.url)
            }
            // URLs the loader does not handle fall back to the default WebView loading.
            return response ?: super.shouldInterceptRequest(view, request)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Returning true cancels link clicks and other navigations that the page starts itself.
        return true
    }
}
