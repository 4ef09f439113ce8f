/*
 * Calling this function object parses a URL string resource and hands it to any app that handles
 * view intents.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.net.Uri

import com.quateza.thieme.viamedici.R

internal class OpenImpressumLink(val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.url_impressum)))
        )
    }

}
