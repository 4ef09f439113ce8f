/*
 * Builds SQL text for searches over the SEARCH_DATA and DEFINITIONS tables and runs it with
 * SQLiteDatabase.rawQuery, returning SearchResult lists. The caller first turns checked facets
 * into fragments with getAreaWhereClause, getSubjectWhereClause and getSystemWhereClause, then
 * passes them to listSearchResults. That function appends the fragments to text conditions from
 * getWhereClause and getSpecificWhereClause. Values are spliced into the SQL with single quotes
 * doubled, not bound as arguments. Query failures are logged and the list built so far is
 * returned.
 */
package com.quateza.thieme.viamedici.services.database

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.quateza.thieme.viamedici.interfaces.database.SearchFacet
import com.quateza.thieme.viamedici.interfaces.database.SearchResult

class SearchService {

    companion object {
        const val TAG = "SearchService"

        /**
         * Splits on single spaces and ORs one LIKE test per token. For example, "heart valve" on
         * moduleTitle gives "( moduleTitle LIKE '%heart%' OR moduleTitle LIKE '%valve%')". A null
         * string becomes one empty token, giving "( moduleTitle LIKE '%%')".
         */
        fun getWhereClause(fieldName: String, searchString: String?): String {
            val stringTokens = (searchString ?: "").split(" ")
            var searchStringWhere = "("
            for (i in stringTokens.indices) {
                searchStringWhere += if (i > 0) " OR" else ""
                val token = stringTokens[i].replace("'", "''")
                searchStringWhere += " $fieldName LIKE '%$token%'"
            }
            searchStringWhere += ")"
            return if (searchStringWhere != "()") searchStringWhere else ""
        }

        /**
         * Matches the whole phrase, or, when there are several tokens, all tokens in any order.
         * For example, "heart valve" gives "(moduleTitle LIKE '%heart valve%' OR ( moduleTitle
         * LIKE '%heart%' AND moduleTitle LIKE '%valve%' ))". A single word yields only the first
         * LIKE with no parentheses.
         */
        fun getSpecificWhereClause(fieldName: String, searchString: String?): String {
            var searchStringWhere = "$fieldName LIKE '%${searchString?.replace("'", "''")}%'"
            val stringTokens = (searchString ?: "").split(" ")
            if (stringTokens.size > 1) {
                searchStringWhere = "($searchStringWhere OR ("
                for (i in stringTokens.indices) {
                    searchStringWhere += if (i > 0) " AND" else ""
                    val token = stringTokens[i].replace("'", "''")
                    searchStringWhere += " $fieldName LIKE '%$token%'"
                }
                searchStringWhere += " ))"
            }
            return searchStringWhere
        }

        /**
         * The three facet fragments are appended directly after the text condition, so they must
         * be empty or start with " AND", as the facet builders below produce.
         */
        fun listSearchResults(
            sqLiteDatabase: SQLiteDatabase,
            searchString: String,
            areaWhereClause: String,
            subjectWhereClause: String,
            systemWhereClause: String,
            numberOfItems: Int = 50,
            start: Int = 0
        ): ArrayList<SearchResult> {
            val retList = ArrayList<SearchResult>()
            // A closed database yields an empty list. With the default numberOfItems of 50, the
            // tier scores are 6,250,000, 125,000, 2,500, 50 and 1, so one higher-tier hit
            // outweighs any number of lower-tier hits within a page. The fourth power uses Int
            // arithmetic and stays exact only up to numberOfItems 215. Each of the five subqueries
            // applies LIMIT and OFFSET on its own, so up to five times numberOfItems rows reach
            // the GROUP BY. That step sums their scores per assetId and takes the other columns
            // from one of the grouped rows.
            if (sqLiteDatabase.isOpen) {
                // Scores weight the matches: module title before section title before body, whole phrase before single words
                val sql = """
						SELECT
							sd.assetId,
							sd.moduleTitle,
							sd.primaryNavigationEntryId,
							sd.sectionId,
							sd.breadcrumb,
							sd.sectionTitle,
							sd.sectionBody,
							sum(sd.score) as totalScore
						FROM
							(
								SELECT
									*
								FROM
									(
										SELECT
											assetId,
											moduleTitle,
											primaryNavigationEntryId,
											breadcrumb,
											"" as sectionId,
											"" as sectionTitle,
											sectionBody,
											${numberOfItems * numberOfItems * numberOfItems * numberOfItems} as score
										FROM
											SEARCH_DATA
										WHERE
											${getSpecificWhereClause("moduleTitle", searchString)}
											$areaWhereClause
											$subjectWhereClause
											$systemWhereClause
										ORDER BY
											assetId
										LIMIT
											$numberOfItems
										OFFSET
											$start
									)
								UNION ALL
								SELECT
									*
								FROM
									(
										SELECT
											assetId,
											moduleTitle,
											primaryNavigationEntryId,
											breadcrumb,
											sectionId,
											sectionTitle,
											sectionBody,
											${numberOfItems * numberOfItems * numberOfItems} as score
										FROM
											SEARCH_DATA
										WHERE
											${getSpecificWhereClause("sectionTitle", searchString)}
											$areaWhereClause
											$subjectWhereClause
											$systemWhereClause
										ORDER BY
											assetId
										LIMIT
											$numberOfItems
										OFFSET
											$start
									)
								UNION ALL
								SELECT
									*
								FROM
									(
										SELECT
											assetId,
											moduleTitle,
											primaryNavigationEntryId,
											breadcrumb,
											"" as sectionId,
											"" as sectionTitle,
											sectionBody,
											${numberOfItems * numberOfItems} as score
										FROM
											SEARCH_DATA
										WHERE
											${getWhereClause("moduleTitle", searchString)}
											$areaWhereClause
											$subjectWhereClause
											$systemWhereClause
										ORDER BY
											assetId
										LIMIT
											$numberOfItems
										OFFSET
											$start
									)
								UNION ALL
								SELECT
									*
								FROM
									(
										SELECT
											assetId,
											moduleTitle,
											primaryNavigationEntryId,
											breadcrumb,
											sectionId,
											sectionTitle,
											sectionBody,
											$numberOfItems as score
										FROM
											SEARCH_DATA
										WHERE
											${getWhereClause("sectionTitle", searchString)}
											$areaWhereClause
											$subjectWhereClause
											$systemWhereClause
										ORDER BY
											assetId
										LIMIT
											$numberOfItems
										OFFSET
											$start
									)
								UNION ALL
								SELECT
									*
								FROM
									(
										SELECT
											assetId,
											moduleTitle,
											primaryNavigationEntryId,
											breadcrumb,
											sectionId,
											sectionTitle,
											sectionBody,
											1 as score
										FROM
											SEARCH_DATA
										WHERE
											${getWhereClause("sectionBody", searchString)}
											$areaWhereClause
											$subjectWhereClause
											$systemWhereClause
										ORDER BY
											assetId
										LIMIT
											$numberOfItems
										OFFSET
											$start
									)
							) sd
						GROUP BY
							sd.assetId
						ORDER BY
							totalScore DESC, sd.assetId ASC
					""".trimIndent()

                try {
                    // No selection arguments are passed because every value is already inside the
                    // SQL text. The use block closes the cursor even when reading throws.
                    sqLiteDatabase.rawQuery(sql, arrayOf<String>()).use { cursor ->
                        while (cursor.moveToNext()) {
                            // Rows arrive already ordered by totalScore, then assetId, so the list
                            // keeps that ranking.
                            retList.add(SearchResult(cursor))
                        }
                    }
                } catch (e: SQLException) {
                    // Errors are only logged; rows added before the failure stay in the returned
                    // list.
                    Log.e(TAG, e.localizedMessage!!)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }

            return retList
        }

        /**
         * Only checked facets contribute: the first opens " AND (" and later ones add " OR". For
         * example, checked values A and B give " AND ( area = 'A' OR area = 'B' )". If no facet is
         * checked, the result is "", which leaves the query unfiltered by area.
         */
        fun getAreaWhereClause(areaFacets: ArrayList<SearchFacet>): String {
            var retAreaWhereClause = ""
            for (facet in areaFacets) {
                if (facet.checked) {
                    retAreaWhereClause += if (retAreaWhereClause == "") " AND (" else " OR"
                    retAreaWhereClause += " area = '${facet.value.replace("'", "''")}'"
                }
            }
            if (retAreaWhereClause != "") {
                retAreaWhereClause += " )"
            }
            return retAreaWhereClause
        }

        /**
         * Matches ";value;" inside subjectNames, so each stored name must be enclosed by
         * semicolons on both sides. For example, a checked "Cardiology" gives " AND ( subjectNames
         * LIKE '%;Cardiology;%' )".
         */
        fun getSubjectWhereClause(subjectFacets: ArrayList<SearchFacet>): String {
            var retSubjectWhereClause = ""
            for (facet in subjectFacets) {
                if (facet.checked) {
                    retSubjectWhereClause += if (retSubjectWhereClause == "") " AND (" else " OR"
                    retSubjectWhereClause += " subjectNames LIKE '%;${facet.value.replace("'", "''")};%'"
                }
            }
            if (retSubjectWhereClause != "") {
                retSubjectWhereClause += " )"
            }
            return retSubjectWhereClause
        }

        /**
         * Built like the subject clause, but tests ";value;" inside systemNames.
         */
        fun getSystemWhereClause(systemFacets: ArrayList<SearchFacet>): String {
            var retSystemWhereClause = ""
            for (facet in systemFacets) {
                if (facet.checked) {
                    retSystemWhereClause += if (retSystemWhereClause == "") " AND (" else " OR"
                    retSystemWhereClause += " systemNames LIKE '%;${facet.value.replace("'", "''")};%'"
                }
            }
            if (retSystemWhereClause != "") {
                retSystemWhereClause += " )"
            }
            return retSystemWhereClause
        }

        /**
         * Phrase or all-word title matches score 10 and any-word matches score 1. Each tier is
         * limited to numberOfItems before the union, then the combined rows are sorted by score
         * and cut to numberOfItems again. With the default of 1, this returns the single best
         * definition. UNION ALL does not remove duplicates, so with larger limits a definition
         * matching both tiers can appear twice.
         */
        fun listDefinitions(
            sqLiteDatabase: SQLiteDatabase,
            searchString: String,
            numberOfItems: Int = 1
        ): ArrayList<SearchResult> {
            val retList = ArrayList<SearchResult>()
            if (sqLiteDatabase.isOpen) {
                val sql = """
						SELECT
							*
						FROM
							(
								SELECT
									title,
									content,
									10 as score
								FROM
									DEFINITIONS
								WHERE
									${getSpecificWhereClause("plainTitle", searchString)}
								LIMIT
									$numberOfItems
							)
						UNION ALL
						SELECT
							*
						FROM
							(
								SELECT
									title,
									content,
									1 as score
								FROM
									DEFINITIONS
								WHERE
									${getWhereClause("plainTitle", searchString)}
								LIMIT
									 $numberOfItems
							)
						ORDER BY
							score DESC
						LIMIT
							$numberOfItems
					""".trimIndent()

                try {
                    sqLiteDatabase.rawQuery(sql, arrayOf<String>()).use { cursor ->
                        while (cursor.moveToNext()) {
                            // The column names match the aliases selected in the query, so both
                            // lookups find their columns.
                            val term = cursor.getString(cursor.getColumnIndex("title"))
                            val definition = cursor.getString(cursor.getColumnIndex("content"))
                            // Each row becomes a SearchResult tagged with the literal
                            // "definition", carrying the title as term and the content as
                            // definition.
                            retList.add(
                                SearchResult(
                                    "definition", term, definition
                                )
                            )
                        }
                    }
                } catch (e: SQLException) {
                    // As in listSearchResults, failures are logged and whatever was collected is
                    // returned.
                    Log.e(TAG, e.localizedMessage!!)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }

            return retList
        }

    }
}
