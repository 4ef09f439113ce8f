/*
 * Pairs each analytics status code with its string value, such as "ok.auto".
 */
package com.quateza.thieme.viamedici.enums

enum class AnalyticsDataStatusCode (var value: String) {
    OK("ok"),
    OkAuto("ok.auto")
}
