/*
 * Invoked as a no-argument function, opens a URL from string resources in a viewing app.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.net.Uri

import com.quateza.thieme.viamedici.R

internal class OpenConsumerInfoLink(val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        // Throws unless the fragment is attached.
        fragment.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.url_verbraucherinformationen)))
        )
    }

}
