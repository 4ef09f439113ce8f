/*
 * Parses the url_faq string resource as a URI and starts an ACTION_VIEW intent for it from the
 * fragment.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.net.Uri
import com.quateza.thieme.viamedici.R

internal class OpenFaqAction(private val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        val uri: Uri = Uri.parse(fragment.getString(R.string.url_faq))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        fragment.startActivity(intent)
    }
}
