/*
 * Holds an error and its description, both required non-null strings.
 */
package com.quateza.thieme.viamedici.interfaces.http

class Error {
    data class Response(
        val error: String,
        val error_description: String
    )
}
