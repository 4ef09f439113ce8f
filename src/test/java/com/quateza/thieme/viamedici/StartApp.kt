package com.quateza.thieme.viamedici

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.quateza.thieme.viamedici.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The README's start command (not part of the test run): starts the app under Robolectric as
 * Android would (MyApplication, then the launcher MainActivity) with the stand-in server running,
 * lets MainActivity's start-up delay pass and prints what the screen shows.
 */
@RunWith(AppTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("== ${activity.javaClass.simpleName}")
        printViews(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            printViews(it.window!!.decorView)
        }
    }

    private fun printViews(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            println((if (view is Button) "[button] " else "") + view.text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i))
    }
}
