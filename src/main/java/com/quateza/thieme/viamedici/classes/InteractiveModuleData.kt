/*
 * Holds one interactive module's answers, built either from per-question database rows or from
 * answers the page has just sent. The row constructor takes asset id and timestamp from the first
 * row only, while the other stamps fresh answers with a date and marks them modified.
 */
package com.quateza.thieme.viamedici.classes

import com.quateza.thieme.viamedici.interfaces.database.InteractiveSeparateAnswerData
import com.quateza.thieme.viamedici.interfaces.javascript.InteractiveAnswer
import com.quateza.thieme.viamedici.utils.Utils

class InteractiveModuleData {
    var assetId: String? = null
    var timestamp: String? = null
    var modified: Boolean? = null
    var answers: Array<InteractiveAnswer> = emptyArray()

    constructor(separatedData: Array<InteractiveSeparateAnswerData>){
        if(separatedData.isEmpty())
            // An empty array leaves assetId and timestamp null, answers empty and modified null.
            return
        this.assetId = separatedData[0].assetId
        this.timestamp = separatedData[0].timestamp
        this.answers = emptyArray()
        for(separateAnswer in separatedData){
            // Rows with a null questionId are skipped, so three rows where one lacks an id give
            // two answers.
            separateAnswer.questionId?.let { this.answers += InteractiveAnswer(it, separateAnswer.answer, separateAnswer.correct) }
        }
    }

    constructor(assetId: String, interactiveAnswers: Array<InteractiveAnswer>, timestamp: String = Utils.formatDateInLocale(), modified: Boolean = true){
        this.assetId = assetId
        this.timestamp = timestamp
        this.modified = modified
        this.answers = interactiveAnswers
    }

}
