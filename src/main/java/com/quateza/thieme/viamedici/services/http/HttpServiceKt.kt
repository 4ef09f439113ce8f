/*
 * Adds a helper that decodes a standard Base64 string into text.
 */
@file:JvmName("HttpServiceKt")

package com.quateza.thieme.viamedici.services.http

import android.util.Base64

fun String.decodeBase64() = String(Base64.decode(this, Base64.DEFAULT))
