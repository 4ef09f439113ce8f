/*
 * On invocation, resolves the fragment's URL string resource into a Uri and launches it with a
 * view intent.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.net.Uri

import com.quateza.thieme.viamedici.R

internal class OpenTermsLink(val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.url_nutzungsbedingungen)))
        )
    }

}
