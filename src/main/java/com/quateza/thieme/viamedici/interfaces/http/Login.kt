/*
 * Holds a login response: an access token and its expiry as an integer.
 */
package com.quateza.thieme.viamedici.interfaces.http

class Login {
    data class Response(
        val access_token: String,
        val expires_in: Int,
    )
}
