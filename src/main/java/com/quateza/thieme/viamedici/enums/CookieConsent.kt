/*
 * Encodes cookie consent states as integers: -1 not collected, 0 refused, 1 given.
 */
package com.quateza.thieme.viamedici.enums

enum class CookieConsent (var value: Int) {
    NotCollected(-1),
    NotGiven(0),
    Given(1)
}
