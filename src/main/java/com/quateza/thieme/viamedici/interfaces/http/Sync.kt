/*
 * Holds the data shapes of one exchange: Request carries search history, per-module user data,
 * optional settings and interactive answers, and Response returns the same kinds plus
 * institutions, two counts and two optional version strings; none of them hold logic.
 */
package com.quateza.thieme.viamedici.interfaces.http

import com.quateza.thieme.viamedici.classes.InteractiveModuleData

class Sync {
    /**
     * searchHistory and interactiveModuleAnswers are var, so either can be replaced after
     * construction, and the answers may be null.
     */
    data class Request (
        var searchHistory: ArrayList<SearchHistory>,
        val moduleUserData: ArrayList<ModuleUserData>,
        val userSettings: UserSettings?,
        var interactiveModuleAnswers: Array<InteractiveModuleData>?
    )

    /**
     * The generated equals and hashCode compare these Array fields by reference, not by content.
     */
    data class Response(
        var searchHistory: Array<SearchHistory>,
        val visibleInstitutions: Array<InstitutionWithNavigation>,
        val moduleUserData: Array<ModuleUserData>,
        val examinaCounts: ExaminaCounts,
        val userSettings: UserSettings?,
        val interactiveModuleAnswers: Array<InteractiveModuleData>,
        val lastSupportedVersion: String?,
        val m3dVersion: String?
    )

    /**
     * local is false unless it is set.
     */
    data class SearchHistory(
        val value: String,
        val searchTimestamp: String,
        val local: Boolean = false)

    data class ModuleUserData(
        val assetId: String,
        val lastUsedTimestamp: String?,
        val lastUsedNavigationEntryId: String?,
        val studyProgress: Int?,
        val studyProgressTimestamp: String?,
        val todo: Boolean?,
        val todoTimestamp: String?,
        val todoNavigationEntryId: String?
    )

    data class InstitutionWithNavigation(
        val id: String?,
        val name: String?
    )

    data class ExaminaCounts(
        val examinaCountClinic: Int,
        val examinaCountPreClinic: Int
    )

    data class UserSettings(
        val activeStudyPlanner: ActiveStudyPlanner
    )

    data class ActiveStudyPlanner(
        val value: String?,
        val timestamp: String?
    )
}
