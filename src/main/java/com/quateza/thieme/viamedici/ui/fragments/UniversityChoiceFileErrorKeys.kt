/*
 * Sets two Crashlytics keys for a university-choice file error: a fixed reason, and the exception
 * message, which is empty when null.
 */
package com.quateza.thieme.viamedici.ui.fragments

import com.google.firebase.crashlytics.ktx.KeyValueBuilder
import java.io.FileNotFoundException

internal class UniversityChoiceFileErrorKeys(private val fileNotFoundException: FileNotFoundException) :
    (KeyValueBuilder) -> Unit {
    override fun invoke(builder: KeyValueBuilder) {
        builder.key("error_reason", "Settings - Choose University")
        builder.key("error_message", fileNotFoundException.message ?: "")
    }

}
