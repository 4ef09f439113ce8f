/*
 * Holds four mutable nullable properties, each null until a caller assigns it.
 */
package com.quateza.thieme.viamedici.interfaces.http

class ExonInformation {
    var sessionId: String? = null
    var exonNotAvailable: Boolean? = null
    var backLink: String? = null
    var examLock: Boolean? = null
}
