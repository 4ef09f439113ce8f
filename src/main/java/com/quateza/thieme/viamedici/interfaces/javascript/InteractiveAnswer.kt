/*
 * Pairs a required id with an optional answer and an optional correctness flag.
 */
package com.quateza.thieme.viamedici.interfaces.javascript

data class InteractiveAnswer(
    val id: String,
    val answer: String?,
    val correct: Boolean?
)
