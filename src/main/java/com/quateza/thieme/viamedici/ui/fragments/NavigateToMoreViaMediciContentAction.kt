/*
 * Moves from the settings screen to the more content screen through the fragment's navigation
 * controller, using a single action id.
 */
package com.quateza.thieme.viamedici.ui.fragments

import androidx.navigation.fragment.findNavController
import com.quateza.thieme.viamedici.R

internal class NavigateToMoreViaMediciContentAction(private val fragment: SettingsFragment) :
    () -> Unit {

    override fun invoke() = fragment.findNavController()
        .navigate(R.id.action_navigation_settings_to_navigation_more_via_medici_content)
}
