/*
 * Launches a view intent for the contact URL held in a string resource when invoked.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.net.Uri

import com.quateza.thieme.viamedici.R

internal class OpenContactLink(val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        // If no app handles the intent, startActivity throws ActivityNotFoundException.
        fragment.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.url_contact)))
        )
    }

}
