/*
 * Builds a single SettingsView row with only a title. It checks that the subtitle view starts
 * hidden and becomes visible, showing its text, once setSubTitle is called.
 */
package com.quateza.thieme.viamedici.classes

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.app
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The rule the Settings rows rest on: a row's subtitle shows once it has one. */
@RunWith(AppTestRunner::class)
class SettingsViewTest {
    @Test
    fun aSubtitleGivenToARowBuiltWithoutOneShows() {
        // The themed wrapper supplies the app theme that the row's layout inflates against. The
        // nulls leave every other optional part of the row unset.
        val row = SettingsView(ContextThemeWrapper(app, R.style.AppTheme), null, null, "Titel", null, null, null, null)
        val subTitle = row.findViewById<TextView>(R.id.textViewSettingSubTitle)
        assertEquals(View.GONE, subTitle.visibility)
        row.setSubTitle("Untertitel")
        assertEquals(View.VISIBLE, subTitle.visibility)
        assertEquals("Untertitel", subTitle.text.toString())
    }
}
