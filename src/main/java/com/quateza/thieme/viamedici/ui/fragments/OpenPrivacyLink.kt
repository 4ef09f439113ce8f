/*
 * Starts an activity to view the URL stored in a string resource, read through the settings
 * fragment.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.net.Uri

import com.quateza.thieme.viamedici.R

internal class OpenPrivacyLink(val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.url_datenschutzerklärung)))
        )
    }

}
