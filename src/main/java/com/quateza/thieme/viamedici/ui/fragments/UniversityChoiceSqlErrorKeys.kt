/*
 * Sets the same two Crashlytics keys from an SQLException, with a fixed reason and a null message
 * turned into an empty string.
 */
package com.quateza.thieme.viamedici.ui.fragments

import com.google.firebase.crashlytics.ktx.KeyValueBuilder
import android.database.SQLException

internal class UniversityChoiceSqlErrorKeys(private val sqlException: SQLException) :
    (KeyValueBuilder) -> Unit {
    override fun invoke(builder: KeyValueBuilder) {
        builder.key("error_reason", "Settings - Choose University")
        builder.key("error_message", sqlException.message ?: "")
    }
}
