@file:JvmName("HttpServiceKt")

package com.quateza.thieme.viamedici.services.http

import android.util.Base64

/**
 * Example: "erights:42".removePrefix("erights:") gives "42"; non-matching strings come back
 * unchanged.
 */
fun String.removePrefix(prefix: String) = if (startsWith(prefix)) this.substring(prefix.length) else this
fun String.decodeBase64() = String(Base64.decode(this, Base64.DEFAULT))
