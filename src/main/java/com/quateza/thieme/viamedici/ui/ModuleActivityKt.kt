@file:JvmName("ModuleActivityKt")

package com.quateza.thieme.viamedici.ui

/**
 * Keys for the correct and wrong answer sections of the donut chart.
 */
private const val correctAnswersDonutSection = "correct_answers"
private const val wrongAnswersDonutSection = "wrong_answers"
