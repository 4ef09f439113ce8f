/*
 * Checks that the home and module tutorial overlays show on first start, stay hidden once closed,
 * and show again after the reset setting is tapped. Each call to home() or module() builds a new
 * activity, so the later hidden and visible checks read state that outlives one activity instance
 * rather than the view that was clicked.
 */
package com.quateza.thieme.viamedici.ui

import android.view.View
import android.widget.ListView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.openSettings
import com.quateza.thieme.viamedici.ui.fragments.tapSetting
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class TutorialsTest {
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { waitUntil { true } }

    private fun homeTutorial(home: HomeActivity) = home.findViewById<View>(R.id.content_activity_home_tutorial).visibility

    /** Opens the first module of Home's history as a tap on it does. */
    private fun module(): ModuleActivity {
        val home = home()
        home.findViewById<ListView>(R.id.listViewNavigation).performItemClick(null, 0, 0)
        // Builds the module from the intent Home started on the row click, so it gets the same
        // extras a real tap would pass.
        return Robolectric.buildActivity(ModuleActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun moduleTutorial(module: ModuleActivity) = module.findViewById<View>(R.id.tutorial1).visibility

    @Test
    fun homeAndModuleTutorialsShowOnceAndAgainAfterTheReset() {
        installContent()
        val home = home()
        assertEquals(View.VISIBLE, homeTutorial(home))
        home.findViewById<View>(R.id.buttonTutorialCloseHome).performClick()
        assertEquals(View.GONE, homeTutorial(home))
        // A newly built Home also keeps the tutorial hidden, so closing it is remembered beyond
        // the first instance.
        assertEquals(View.GONE, homeTutorial(home()))

        val module = module()
        assertEquals(View.VISIBLE, moduleTutorial(module))
        // The module tutorial has two steps: next leaves the first overlay and shows tutorial2,
        // whose close button then hides it.
        module.findViewById<View>(R.id.buttonTutorialNextModule1).performClick()
        assertEquals(View.VISIBLE, module.findViewById<View>(R.id.tutorial2).visibility)
        module.findViewById<View>(R.id.buttonTutorialCloseModule2).performClick()
        assertEquals(View.GONE, module.findViewById<View>(R.id.tutorial2).visibility)
        assertEquals(View.GONE, moduleTutorial(module()))

        // Resetting from the settings screen brings back both tutorials for new Home and module
        // instances.
        tapSetting(openSettings(), R.string.text_reset_tutorials)
        assertEquals(View.VISIBLE, homeTutorial(home()))
        assertEquals(View.VISIBLE, moduleTutorial(module()))
    }
}
