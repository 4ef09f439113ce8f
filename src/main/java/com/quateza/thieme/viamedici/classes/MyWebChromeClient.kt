/*
 * Shows a WebView's fullscreen content over the activity by adding the custom view full size to
 * the window's decor FrameLayout and hiding the system bars, then undoes this when the content is
 * dismissed. onShowCustomView first saves the scroll offset, the system UI flags and the requested
 * orientation. onHideCustomView uses that saved state to remove the view, restore the flags and
 * scroll back. mCustomView and mCustomViewCallback are non-null only between a show and the
 * following hide. onHideCustomView must therefore only run after onShowCustomView, since it
 * dereferences the callback with !!.
 */
package com.quateza.thieme.viamedici.classes

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import com.quateza.thieme.viamedici.ui.ModuleActivity

class MyWebChromeClient(private val moduleActivity: ModuleActivity, private val webView: WebView) :
    WebChromeClient() {

    /**
     * Vertical WebView offset captured when a custom view is shown and scrolled back to after it
     * is hidden.
     */
    private var scrollPositionY: Int = 0

    /**
     * Attribute to save current custom view
     */
    private var mCustomView: View? = null

    /**
     * Attribute to save callback for attached custom view
     */
    private var mCustomViewCallback: CustomViewCallback? = null

    /**
     * Attribute to save current systemUiVisibility when custom view becomes visible
     */
    private var mOriginalSystemUiVisibility: Int = 0

    /**
     * Attribute to restore current orientation, when custom view component becomes detached
     */
    private var mOriginalOrientation: Int = 0

    companion object {
        /**
         * Lays content out behind the status and navigation bars and hides both; IMMERSIVE keeps
         * them hidden until the user swipes from an edge.
         */
        private const val fullScreenSetting: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    override fun onHideCustomView() {
        (moduleActivity.window.decorView as FrameLayout).removeView(this.mCustomView)
        this.mCustomView = null
        moduleActivity.window.decorView.systemUiVisibility = this.mOriginalSystemUiVisibility
        moduleActivity.requestedOrientation = this.mOriginalOrientation
        this.mCustomViewCallback!!.onCustomViewHidden()
        this.mCustomViewCallback = null

        // Ends with the user's choice of orientation, replacing the saved value assigned four
        // lines above.
        moduleActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

        // The scroll is posted 100 ms later on the main looper, so it runs after the removal of
        // the overlay has been handled rather than inside this callback.
        Handler(Looper.getMainLooper()).postDelayed({
            webView.scrollTo(0, scrollPositionY)
        }, 100)
    }

    override fun onShowCustomView(
        paramView: View?,
        paramCustomViewCallback: CustomViewCallback?
    ) {
        // If a custom view is already attached, this call only hides it; paramView is not shown
        // and its callback is never stored.
        if (mCustomView != null) {
            onHideCustomView() // Hide a current custom view, if another one is shown
            return
        }

        // All previous state is saved before anything is changed, so onHideCustomView can put it
        // back.
        this.scrollPositionY = webView.scrollY
        this.mCustomView = paramView
        this.mOriginalSystemUiVisibility = moduleActivity.window.decorView.systemUiVisibility
        this.mOriginalOrientation = moduleActivity.requestedOrientation
        this.mCustomViewCallback = paramCustomViewCallback

        (moduleActivity.window.decorView as FrameLayout).addView(
            this.mCustomView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        // The custom view was added with MATCH_PARENT for both width and height.
        moduleActivity.window.decorView.systemUiVisibility = fullScreenSetting
        moduleActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

        // Any system bar visibility change, such as the user revealing the bars with a swipe,
        // re-stretches the view and re-applies the fullscreen flags.
        this.mCustomView!!.setOnSystemUiVisibilityChangeListener {
            updateControls()
        }

    }

    /**
     * A new 10×10 ARGB_8888 bitmap has all pixels zero, so the poster is fully transparent.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    /**
     * Stretches the custom view over the whole screen and re-applies the fullscreen flags.
     */
    private fun updateControls() {
        // The !! holds only while a custom view is attached, which is the only time the listener
        // set in onShowCustomView can fire.
        val mOverlayContainer = mCustomView!!
        // The cast holds because the view was added to the decor FrameLayout with
        // FrameLayout.LayoutParams.
        val params = mOverlayContainer.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = 0
        params.topMargin = 0
        params.leftMargin = 0
        params.rightMargin = 0
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT

        mOverlayContainer.layoutParams = params

        moduleActivity.window.decorView.systemUiVisibility = fullScreenSetting
    }
}
