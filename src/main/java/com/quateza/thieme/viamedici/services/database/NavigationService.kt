/*
 * Reads the navigation tree, module data and per-user study data from an SQLite database and turns
 * the rows into NavigationEntry, LeftNavigation or GoogleAnalyticsMetaData objects. Each public
 * method takes the caller's database and runs its query only when the database reports itself
 * open. Each method walks its cursor inside use, so the cursor is closed afterwards. Tree queries
 * rely on the ANCESTORS table, which links a node to each of its ancestors, so counts and progress
 * over a whole subtree come from correlated subqueries rather than recursion. Private helpers turn
 * a navigation type and filters into a fixed number of bind arguments. SQL and state errors are
 * logged, and the method then returns an empty or partial result instead of throwing.
 */
package com.quateza.thieme.viamedici.services.database

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.classes.UniversityAreaFilter
import com.quateza.thieme.viamedici.interfaces.database.GoogleAnalyticsMetaData
import com.quateza.thieme.viamedici.interfaces.database.LeftNavigation
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry

/**
 * Holds no instance state; callers use the companion functions directly, which share only the TAG
 * constant and the private argument helpers.
 */
class NavigationService {
    companion object {

        const val TAG: String = "NavigationService"

        /**
         * Returns up to 30 recently used modules, newest first, leaving out caseStudy and
         * visualDiagnosis modules; rows come from MODULE_USERDATA inner-joined to MODULES, so a
         * module with no user data row cannot appear.
         */
        fun listHistory(sqLiteDatabase: SQLiteDatabase): ArrayList<NavigationEntry> {
            val navigationEntryList: ArrayList<NavigationEntry> = ArrayList()

            if (sqLiteDatabase.isOpen) {
                // The constant 1 as leaf lets NavigationEntry read these rows as leaf entries
                // although no NAVIGATIONS row is joined; impp is selected twice, as moduleImpp and
                // under its own name, so either column name can be read.
                val sql = "SELECT\n" +
                        "\tm.assetId as moduleAssetId,\n" +
                        "\tm.title as moduleTitle,\n" +
                        "\tm.impp as moduleImpp,\n" +
                        "\tm.impp,\n" +
                        "        1 as leaf,\n" + //ModuleEntry always has a leaf value of 1
                        "\tm.area as moduleArea,\n" +
                        "\tm.leafType as moduleLeafType,\n" +
                        "\tmud.lastUsedTimestamp,\n" +
                        "\tmud.studyProgress as moduleStudyProgress,\n" +
                        "\tmud.lastUsedNavigationEntryId\n" +
                        "FROM\n" +
                        "\tMODULE_USERDATA mud\n" +
                        "\tINNER JOIN MODULES m ON m.assetId = mud.assetId\n" +
                        "      WHERE m.leafType != 'caseStudy' AND m.leafType != 'visualDiagnosis'\n" +
                        "ORDER BY\n" +
                        "\tmud.lastUsedTimestamp DESC\n" +
                        "LIMIT\n" +
                        "\t30"
                try {
                    val cursor = sqLiteDatabase.rawQuery(sql, null)
                    cursor.use {
                        // Entries are added in cursor order, so the list keeps the
                        // lastUsedTimestamp DESC order of the query.
                        while (it.moveToNext()) {
                            val navigationEntry = NavigationEntry(it)
                            navigationEntryList.add(navigationEntry)
                        }
                    }
                } catch (e: SQLException) {
                    // A failed query logs the full SQL at debug level; the list returned then
                    // holds only rows read before the failure, and a state error in the next catch
                    // is handled the same way without the statement.
                    Log.e(TAG, e.localizedMessage!!)
                    Log.d(TAG, "Statement:")
                    Log.d(TAG, sql)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }
            return navigationEntryList
        }

        /**
         * Finds one module below the ancestor parentId in the tree navigationId whose hasCompact
         * flag is 1, or null when none matches. parentId is written into the SQL after =, so a
         * null parentId gives ancestorId = NULL, which matches no row in SQL, and the result is
         * then null.
         */
        fun getFirstModuleWithSpeedmode(sqLiteDatabase: SQLiteDatabase, parentId: Int?, navigationId: String?): NavigationEntry? {
            var navigationEntry: NavigationEntry? = null
            if (sqLiteDatabase.isOpen) {
                try {
                    val sql = """
						SELECT
                m.assetId as moduleAssetId,
                m.titleNoMarkup as moduleTitle,
                n.navigationId,
                n.id,
                n.navigationEntryId,
                n.parentNavigationEntryId
            FROM NAVIGATIONS n
            JOIN MODULES m ON m.assetId = n.assetId
            JOIN ANCESTORS a ON a.nodeId = n.id
            WHERE n.navigationId = ?
            AND m.hasCompact = 1
            AND a.ancestorId = ${parentId ?: "NULL"}
            LIMIT 1
					""".trimIndent()

                    val cursor =
                        sqLiteDatabase.rawQuery(sql, arrayOf(navigationId))
                    cursor.use {
                        // The body runs at most once: moveToFirst lands on the single LIMIT 1 row
                        // and break leaves right after, so navigationEntry stays null when the
                        // cursor is empty.
                        while (it.moveToFirst()) {
                            navigationEntry = NavigationEntry(it)
                            break;
                        }
                    }
                } catch (e: SQLException) {
                    Log.e("ModuleService", e.localizedMessage!!)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }
            return navigationEntry
        }

        /**
         * Builds one level of the tree for display from up to two navigation ids, adding to every
         * row the subtree counts, an averaged study progress and IMPP sums computed by subqueries
         * over ANCESTORS.
         */
        fun getNavigation(
            sqLiteDatabase: SQLiteDatabase,
            type: String,
            parentId: Int? = null,
            areaFilter: UniversityAreaFilter? = null,
            extendedFilter: String? = null,
            hideLearnedFilter: Boolean = false
        ): ArrayList<NavigationEntry> {
            /**
             * Get all direct children of the given navigation entry. A NavigationEntry can be a
             * group of other NavigationEntries or a module which is a leaf-node in the navigation
             * tree. A navigation entry contains general metadata of a module.
             */
            var navigationEntryList: ArrayList<NavigationEntry> = ArrayList()
            // hideLearnedFilter adds conditions that drop a row when the module's own progress or
            // the subtree average is exactly 100; a null progress is kept. The fragment starts
            // with AND because it is spliced in after the navigationId condition.
            val filterLearned: String = if (hideLearnedFilter) {
                """
            AND (moduleStudyProgress != 100 OR moduleStudyProgress IS NULL)
            AND (navigationStudyProgress != 100 OR navigationStudyProgress IS NULL)
            """
            } else {
                ""
            }

            // The query keeps a row when it is a leaf, or a group whose filtered moduleCount or
            // external-link linkCount is nonzero, or a group with no leaf descendants at all
            // (nodeHasChildren 0); a group whose leaves all fail the area or leaf type filter is
            // therefore dropped. parentId is spliced after IS, so 42 gives n.parentId IS 42 and
            // null gives n.parentId IS NULL, the root level.
            if (sqLiteDatabase.isOpen) {
                // navigationStudyProgress averages studyProgress over filtered leaf descendants;
                // the LEFT JOIN lets COUNT(*) include modules without user data, so one module at
                // 100 and one unopened give 100 / 2 = 50, and + 0.499 before ROUND lifts a
                // fractional average up, so 50.5 becomes 51. With no progress at all SUM and the
                // result are NULL. imppLeafSum adds imppCount over a row's leaf descendants,
                // imppLevelSum over those of its parent, so the latter is equal across one level.
                val sql = """
						SELECT
                n.assetId as moduleAssetId,
                n.navigationId,
                n.id,
                n.title as navigationTitle,
                m.title as moduleTitle,
                m.diagnosisTitle,
                m.titleAsSlugPart as moduleTitleAsSlugPart,
                n.abbreviation,
                m.area as moduleArea,
                n.area as navigationArea,
                m.impp as moduleImpp,
                n.navigationEntryId,
                n.parentNavigationEntryId,
                n.parentNavigationEntryId || '/' || m.titleAsSlugPart as moduleSlug,
                n.leaf,
                m.leafType as moduleLeafType,
                n.leafType as navigationLeafType,
                mud.studyProgress as moduleStudyProgress,
                m.link as moduleLink,
                n.link as navigationLink,
                n.specificType,
                n.currentExamina,
                n.rehearsalLocked,

                (SELECT CAST(ROUND((SUM(mud.studyProgress) / COUNT(*)) + 0.499, 0) AS INT)
                    FROM NAVIGATIONS ncnt
                    JOIN MODULES m ON m.assetId = ncnt.assetId
                    JOIN ANCESTORS a ON a.nodeId = ncnt.id AND ncnt.navigationId = n.navigationId
                    LEFT JOIN MODULE_USERDATA mud ON mud.assetId = ncnt.assetId
                    WHERE ncnt.leaf = 1 AND a.ancestorId = n.id AND a.navigationId = n.navigationId AND m.area IN (?, ?) AND m.leaftype IN (?,?,?,?)
                ) as navigationStudyProgress,

                (SELECT SUM(m.imppCount)
                FROM NAVIGATIONS ncnt
                JOIN MODULES m ON m.assetId = ncnt.assetId
                JOIN ANCESTORS a ON a.nodeId = ncnt.id AND ncnt.navigationId = n.navigationId
                WHERE a.ancestorId =n.id AND ncnt.leaf = true) as imppLeafSum,

                (SELECT SUM(m.imppCount)
                FROM NAVIGATIONS ncnt
                JOIN MODULES m ON m.assetId = ncnt.assetId
                JOIN ANCESTORS a ON a.nodeId = ncnt.id AND ncnt.navigationId = n.navigationId
                WHERE a.ancestorId =n.parentId AND ncnt.leaf = true) as imppLevelSum,

                (SELECT COUNT(*)
                    FROM NAVIGATIONS ncnt
                    JOIN ANCESTORS a ON a.nodeId = ncnt.id AND ncnt.navigationId = n.navigationId
                    LEFT JOIN MODULES m ON m.assetId = ncnt.assetId
                    WHERE ncnt.leaf = 1 AND a.ancestorId = n.id AND a.navigationId = n.navigationId AND m.area IN (?, ?) AND m.leaftype IN (?,?,?,?)
                ) as moduleCount,

                (SELECT COUNT(*)
                    FROM NAVIGATIONS ncnt
                    JOIN ANCESTORS a ON a.nodeId = ncnt.id AND ncnt.navigationId = n.navigationId
                    WHERE ncnt.leaf = 1 AND a.ancestorId = n.id AND a.navigationId = n.navigationId AND ncnt.leafType = 'external-link'
                ) as linkCount,

                (SELECT CASE COUNT(*) WHEN 0 THEN 0 ELSE 1 END
                    FROM NAVIGATIONS ncnt
                    JOIN ANCESTORS a ON a.nodeId = ncnt.id AND ncnt.navigationId = n.navigationId
                    WHERE ncnt.leaf = 1 AND a.ancestorId = n.id AND a.navigationId = n.navigationId
                    LIMIT 1
                ) as nodeHasChildren

            FROM NAVIGATIONS n
            LEFT JOIN MODULES m ON m.assetId = n.assetId
            LEFT JOIN MODULE_USERDATA mud ON mud.assetId = n.assetId
            WHERE n.navigationId IN (?, ?)
            $filterLearned
            AND n.parentId IS ${parentId ?: "NULL"}
						AND (n.leafType = 'external-link' OR leaf = 0 OR m.assetId not NULL)
            AND (m.leafType IN (?,?,?,?) OR m.leafType IS NULL)
            AND (leaf = 1 OR moduleCount != 0 OR linkCount != 0 OR nodeHasChildren = 0)
            ORDER BY n.area DESC
					""".trimIndent()

                // navIds selects the one or two trees to read, leafTypes the module kinds for the
                // type, and areaFilters the two areas, defaulting to clinic and pre_clinic.
                val navIds = getNavIds(type, areaFilter, extendedFilter)
                val leafTypes = getLeafTypes(type)
                val areaFilters = getAreaFilterValues(areaFilter)
                // The 18 arguments follow the placeholders in SQL text order: the area pair and
                // four leaf types for navigationStudyProgress, the same six for moduleCount, the
                // two navigation ids for the main WHERE, then the four leaf types again; moving a
                // placeholder or an argument shifts every later value. Missing values become the
                // text NULL through getOrNullString, so the count never changes.
                val args = arrayOf(
                        getOrNullString(areaFilters, 0),
                        getOrNullString(areaFilters, 1),
                        getOrNullString(leafTypes, 0),
                        getOrNullString(leafTypes, 1),
                        getOrNullString(leafTypes, 2),
                        getOrNullString(leafTypes, 3),
                        getOrNullString(areaFilters, 0),
                        getOrNullString(areaFilters, 1),
                        getOrNullString(leafTypes, 0),
                        getOrNullString(leafTypes, 1),
                        getOrNullString(leafTypes, 2),
                        getOrNullString(leafTypes, 3),
                        getOrNullString(navIds, 0),
                        getOrNullString(navIds, 1),
                        getOrNullString(leafTypes, 0),
                        getOrNullString(leafTypes, 1),
                        getOrNullString(leafTypes, 2),
                        getOrNullString(leafTypes, 3)
                )

                try {
                    val cursor = sqLiteDatabase.rawQuery(sql, args)

                    cursor.use {
                        // Entries are added in the query's n.area DESC order.
                        while (it.moveToNext()) {
                            val navigationEntry = NavigationEntry(it)
                            navigationEntryList.add(navigationEntry)
                        }
                    }
                } catch (e: SQLException) {
                    Log.e(TAG, e.localizedMessage!!)
                    Log.d(TAG, "Statement:")
                    Log.d(TAG, sql)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }
            return navigationEntryList
        }

        /**
         * Maps a navigation type to the leaf types it shows: caseStudy and visualDiagnosis each to
         * itself alone, any other string to the four regular module kinds. Callers always read
         * four slots, so for a single-entry result getOrNullString fills slots 1 to 3 with the
         * text NULL.
         */
        private fun getLeafTypes(navigationType: String): Array<String> {
            return when (navigationType) {
                "caseStudy" -> {
                    arrayOf("caseStudy")
                }
                "visualDiagnosis" -> {
                    arrayOf("visualDiagnosis")
                }
                else -> {
                    arrayOf("module", "external-link", "explanatoryModule", "erefModule")
                }
            }
        }

        /**
         * Returns the element at index, or the text NULL when the array is null, the index is past
         * the end or the element is null. rawQuery binds arguments as strings, so this is bound as
         * the string NULL, not as SQL NULL; it keeps the number of bind arguments fixed. For
         * example index 2 of arrayOf("caseStudy") gives "NULL".
         */
        private fun getOrNullString(array: Array<out String?>?, index: Int): String {
            return array?.getOrNull(index) ?: "NULL"
        }

        /**
         * Chooses the navigationId values for getNavigation as a two-slot array in which an unset
         * slot stays null.
         */
        private fun getNavIds(
            navigationType: String,
            areaFilter: UniversityAreaFilter?,
            extendedFilter: String?
        ): Array<String?> {
            var navIds: Array<String?> = arrayOfNulls(2)

            // For caseStudy and visualDiagnosis the extendedFilter selects the tree: all and
            // diagnosis give one type-specific id, so all with caseStudy gives flat#caseStudy,
            // subject gives both subject ids and system gives system. Any other filter, null
            // included, leaves both slots null.
            if (arrayOf("caseStudy", "visualDiagnosis").contains(navigationType)) {
                when (extendedFilter) {
                    "all" -> {
                        navIds[0] = "flat#$navigationType"
                    }
                    "diagnosis" -> {
                        navIds[0] = "diagnosis#$navigationType"
                    }
                    "subject" -> {
                        navIds[0] = "subject#pre_clinic"
                        navIds[1] = "subject#clinic"
                    }
                    "system" -> {
                        navIds[0] = "system"
                    }
                }
            } else {
                // Other types take the ids from the area filter when it has them, else both slots
                // stay null. The array is used as it is, and getNavigation binds only its first
                // two entries.
                if (areaFilter?.navIds != null) {
                    navIds = areaFilter.navIds!!
                }
            }
            return navIds
        }

        /**
         * Falls back to clinic and pre_clinic when there is no filter or it has no filters, and
         * these two values fill the area IN (?, ?) slots in getNavigation.
         */
        private fun getAreaFilterValues(areaFilter: UniversityAreaFilter?): Array<out String?> {
            return areaFilter?.filters ?: arrayOf("clinic", "pre_clinic")
        }

        fun listToDos(sqLiteDatabase: SQLiteDatabase): ArrayList<NavigationEntry> {
            var navigationEntryList: ArrayList<NavigationEntry> = ArrayList()

            if (sqLiteDatabase.isOpen) {
                val sql = "SELECT\n" +
                        "\tm.assetId as moduleAssetId,\n" +
                        "\tm.title as moduleTitle,\n" +
                        "\tm.impp as moduleImpp,\n" +
                        "\tm.impp,\n" +
                        "\tm.area as moduleArea,\n" +
                        "\tmud.todoTimestamp,\n" +
                        "\tmud.studyProgress as moduleStudyProgress,\n" +
                        "\tmud.todoNavigationEntryId\n" +
                        "FROM\n" +
                        "\tMODULE_USERDATA mud\n" +
                        "\tINNER JOIN MODULES m ON m.assetId = mud.assetId\n" +
                        "WHERE\n" +
                        "\tmud.todo = 1\n" +
                        "ORDER BY\n" +
                        "\tmud.todoTimestamp DESC"
                try {
                    val cursor = sqLiteDatabase.rawQuery(sql, null)
                    cursor.use {
                        while (it.moveToNext()) {
                            // The query selects no leaf column, so leaf is set after construction
                            // so that each entry is read as a module.
                            val navigationEntry = NavigationEntry(it).apply { leaf = true } // a to-do is always a module entry
                            navigationEntryList.add(navigationEntry)
                        }
                    }
                } catch (e: SQLException) {
                    Log.e(TAG, e.localizedMessage!!)
                    Log.d(TAG, "Statement:")
                    Log.d(TAG, sql)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }
            return navigationEntryList
        }

        /**
         * Loads the flat list of nodes in one branch for the side navigation, each with a
         * moduleCount of matching module leaves below it; leaf types follow getLeafTypes, and
         * nodes with neither a navigation nor a module title are skipped.
         */
        fun listLeftNavigation(sqLiteDatabase: SQLiteDatabase, branchId: String, navigationType: String, extendedFilter: String? = null): ArrayList<LeftNavigation> {
            val leftNavigation: ArrayList<LeftNavigation> = ArrayList()
            val leafTypes = getLeafTypes(navigationType)
            if (sqLiteDatabase.isOpen) {
                // Only leaves and groups with at least one matching module leaf are kept, so
                // unlike getNavigation a group without leaves is dropped. Only the diagnosis
                // filter adds an ORDER BY, on diagnosisTitle ignoring case; otherwise SQLite
                // returns rows in whatever order its query plan yields.
                val sql = """
						SELECT
							n.id,
							n.parentId,
							n.parentNavigationEntryId,
							n.title,
							m.assetId as moduleAssetId,
							m.title as moduleTitle,
							m.area as moduleArea,
							m.hasCrashCourse as moduleHasCrashCourse,
							m.hasCompact as moduleHasCompact,
							m.link as moduleLink,
              n.link as navigationLink,
							m.diagnosisTitle,
							n.parentNavigationEntryId || '/' || m.titleAsSlugPart as slug,
							m.primaryNavigationEntryId,
							m.leafType,
							(SELECT COUNT(*)
								FROM NAVIGATIONS ncnt
								JOIN ANCESTORS a ON a.nodeId = ncnt.id AND ncnt.navigationId = n.navigationId
								LEFT JOIN MODULES m ON m.assetId = ncnt.assetId
								WHERE ncnt.leaf = 1 AND a.ancestorId = n.id AND a.navigationId = n.navigationId AND m.leaftype IN (?,?,?,?)
							) as moduleCount

						FROM NAVIGATIONS n
						LEFT JOIN MODULES m ON m.assetId = n.assetId
						WHERE n.branchId = ? AND
						(m.leafType in (?,?,?,?) OR m.leafType IS NULL)
						AND (n.title NOT NULL OR m.title NOT NULL)
						AND (leaf = 1 OR moduleCount != 0)
            ${if(extendedFilter=="diagnosis")"ORDER BY m.diagnosisTitle COLLATE NOCASE ASC" else ""}
					""".trimIndent()
                // Nine arguments in placeholder order: the four leaf types for the moduleCount
                // subquery, branchId, then the four leaf types for the outer filter.
                val args = arrayOf(
                        getOrNullString(leafTypes, 0),
                        getOrNullString(leafTypes, 1),
                        getOrNullString(leafTypes, 2),
                        getOrNullString(leafTypes, 3),
                        branchId,
                        getOrNullString(leafTypes, 0),
                        getOrNullString(leafTypes, 1),
                        getOrNullString(leafTypes, 2),
                        getOrNullString(leafTypes, 3)
                )

                try {
                    val cursor = sqLiteDatabase.rawQuery(sql, args)
                    cursor.use {
                        while (it.moveToNext()) {
                            val leftNavigationEntry = LeftNavigation(it)
                            leftNavigation.add(leftNavigationEntry)
                        }
                    }
                } catch (e: SQLException) {
                    Log.e(TAG, e.localizedMessage!!)
                    Log.d(TAG, "Statement:")
                    Log.d(TAG, sql)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }
            return leftNavigation
        }

        /**
         * Finds the first NAVIGATIONS row whose parentNavigationEntryId equals the argument, then
         * returns the title and type of each of that node's ancestors, sorted by sort descending,
         * wrapped as GoogleAnalyticsMetaData.
         */
        fun getByParentNavigationEntryId(sqLiteDatabase: SQLiteDatabase, parentNavigationEntryId: String?): ArrayList<GoogleAnalyticsMetaData> {
            val googleAnalyticsMetaDataList: ArrayList<GoogleAnalyticsMetaData> = ArrayList()
            if (sqLiteDatabase.isOpen) {
                // A null or empty id returns the empty list without running a query.
                if (!parentNavigationEntryId.isNullOrEmpty()) {
                    val sql = "SELECT\n" +
                            "\ttitle,\n" +
                            "\ttype\n" +
                            "FROM\n" +
                            "\tNAVIGATIONS\n" +
                            "WHERE\n" +
                            "\tid IN (\n" +
                            "\t\tSELECT\n" +
                            "\t\t\tancestorId\n" +
                            "\t\tFROM\n" +
                            "\t\t\tANCESTORS\n" +
                            "\t\tWHERE\n" +
                            "\t\t\tnodeId = (\n" +
                            "\t\t\t\tSELECT\n" +
                            "\t\t\t\t\tid\n" +
                            "\t\t\t\tFROM\n" +
                            "\t\t\t\t\tNAVIGATIONS\n" +
                            "\t\t\t\tWHERE\n" +
                            "\t\t\t\t\tparentNavigationEntryId = ?\n" +
                            "\t\t\t\tLIMIT\n" +
                            "\t\t\t\t\t1\n" +
                            "\t\t\t) AND\n" +
                            "\t\t\ttype NOT NULL\n" +
                            "\t)\n" +
                            "ORDER BY\n" +
                            "\tsort DESC"
                    try {
                        val cursor = sqLiteDatabase.rawQuery(sql, arrayOf(parentNavigationEntryId))
                        cursor.use {
                            while (it.moveToNext()) {
                                val googleAnalyticsMetaDataEntry = GoogleAnalyticsMetaData(it)
                                googleAnalyticsMetaDataList.add(googleAnalyticsMetaDataEntry)
                            }
                        }
                    } catch (e: SQLException) {
                        Log.e(TAG, e.localizedMessage!!)
                        Log.d(TAG, "Statement:")
                        Log.d(TAG, sql)
                    } catch (e: IllegalStateException) {
                        Log.e(TAG, e.localizedMessage!!)
                    }
                }
            }
            return googleAnalyticsMetaDataList
        }

        /**
         * Reads the branchId of the first row whose own or parent navigation entry id equals the
         * argument, so either kind of id is accepted; the result is null when no row matches, the
         * column is null or the query fails. With several matches, LIMIT 1 without ORDER BY takes
         * whichever row SQLite returns first.
         */
        fun getBranchId(sqLiteDatabase: SQLiteDatabase, parentNavigationEntryId: String): String? {
            var branchId: String? = null
            if (sqLiteDatabase.isOpen) {
                try {
                    val sql = "SELECT\n" +
                            "\tbranchId\n" +
                            "FROM\n" +
                            "\tNAVIGATIONS\n" +
                            "WHERE\n" +
                            "\tnavigationEntryId = ? OR parentNavigationEntryId = ?\n" +
                            "LIMIT\n" +
                            "\t1"
                    val cursor = sqLiteDatabase.rawQuery(
                            sql, arrayOf(
                            parentNavigationEntryId,
                            parentNavigationEntryId
                    )
                    )
                    cursor.use {
                        // Only the first row is read, which is the single row LIMIT 1 allows.
                        if (it.moveToFirst()) {
                            branchId =
                                MySQLiteOpenHelper.getStringOrNull(
                                    it,
                                    "branchId"
                                )
                        }
                    }
                } catch (e: SQLException) {
                    Log.e("ModuleService", e.localizedMessage!!)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }
            return branchId
        }

        /**
         * Picks a branch for an asset from its rows with a null navigationEntryId, taking the
         * smallest parentNavigationEntryId in ascending text order; SQLite sorts NULL first in
         * ascending order, so a row with a null parent wins over any other.
         */
        fun getBranchIdByAssetId(sqLiteDatabase: SQLiteDatabase, assetId: String): String? {
            var branchId: String? = null
            if (sqLiteDatabase.isOpen) {
                try {
                    val sql = "SELECT\n" +
                            "\tbranchId\n" +
                            "FROM\n" +
                            "\tNAVIGATIONS\n" +
                            "WHERE\n" +
                            "\tassetId = ? AND\n" +
                            "\tnavigationEntryId is NULL\n" +
                            "ORDER BY\n" +
                            "\tparentNavigationEntryId ASC\n" +
                            "LIMIT\n" +
                            "\t1"
                    val cursor = sqLiteDatabase.rawQuery(
                            sql, arrayOf(assetId)
                    )
                    cursor.use {
                        if (it.moveToFirst()) {
                            branchId = MySQLiteOpenHelper.getStringOrNull(
                                it,
                                "branchId"
                            )
                        }
                    }
                } catch (e: SQLException) {
                    Log.e("ModuleService", e.localizedMessage!!)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }
            return branchId
        }

        /**
         * Locates the asset as a leaf in the same tree as the current entry: the inner query takes
         * the navigationId of the first row whose parentNavigationEntryId equals
         * currentNavigationEntryId, and the outer query returns that asset's leaf rows in that
         * tree.
         */
        fun getByNavigationEntryIdAndAssetId(sqLiteDatabase: SQLiteDatabase, currentNavigationEntryId: String, assetId: String): NavigationEntry? {
            var navigationEntry: NavigationEntry? = null

            if (sqLiteDatabase.isOpen) {
                // Only parentNavigationEntryId is selected, so that is the one column this query
                // gives the NavigationEntry.
                val sql = (
                        "SELECT\n" +
                                "\tparentNavigationEntryId\n" +
                                "FROM\n" +
                                "\tNAVIGATIONS\n" +
                                "WHERE\n" +
                                "\tnavigationId = (\n" +
                                "\t\tSELECT\n" +
                                "\t\t\tnavigationId\n" +
                                "                      \tFROM\n" +
                                "\t\t\tNAVIGATIONS\n" +
                                "                     \t\tWHERE\n" +
                                "\t\t\tparentNavigationEntryId = ?\n" +
                                "\t\tLIMIT\n" +
                                "\t\t\t1\n" +
                                "\t) AND\n" +
                                "\tassetId = ? AND\n" +
                                "\tleaf = 1"
                        )
                try {
                    val cursor = sqLiteDatabase.rawQuery(sql, arrayOf(currentNavigationEntryId, assetId))
                    cursor.use {
                        // Each row replaces the one before, so with several leaf rows the last one
                        // read is returned, and with none the result stays null.
                        while (it.moveToNext()) {
                            navigationEntry = NavigationEntry(it)
                        }
                    }
                } catch (e: SQLException) {
                    Log.e(TAG, e.localizedMessage!!)
                    Log.d(TAG, "Statement:")
                    Log.d(TAG, sql)
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage!!)
                }
            }
            return navigationEntry
        }
    }
}
