/*
 * Unpacks a downloaded assets zip into the app's files directory and loads the SQL files it
 * contains into the app database, on a background thread while the screen shows progress. onCreate
 * chooses the target folder from the stored install state and counts the zip entries. It then
 * calls unzip, which writes each entry through unzipFile, and runs the numbered update scripts and
 * the package folders through installSqlFilesFromFolder and installSqlFile, each file in its own
 * transaction. Closing the database in onDestroy is the signal the worker checks to stop. On
 * success it records the package date and finishes; on a caught failure onError removes partial
 * files and shows a dialog.
 */
package com.quateza.thieme.viamedici.ui

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.databinding.ActivityInstallAssetsBinding
import com.quateza.thieme.viamedici.interfaces.http.OfflinePackages
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.gson.Gson
import dalvik.system.ZipPathValidator
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class InstallAssetsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityInstallAssetsBinding

    private lateinit var mySQLiteOpenHelper: MySQLiteOpenHelper
    /**
     * Opened on the worker thread and shared with every install helper. Its isOpen flag turns
     * false once onDestroy closes the helper, which stops unzip and makes the install methods
     * return false.
     */
    private lateinit var sqLiteDatabase: SQLiteDatabase

    /**
     * Running count shown as current progress across update scripts, package folders and the
     * institution file. It is only changed inside runOnUiThread blocks, so the increments happen
     * on the main thread in the order they were posted.
     */
    private var installedFilesCount = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInstallAssetsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // All file and database work runs off the main thread; every view change is posted back
        // with runOnUiThread.
        Thread {
            mySQLiteOpenHelper = MySQLiteOpenHelper(this@InstallAssetsActivity)

            sqLiteDatabase = mySQLiteOpenHelper.writableDatabase

            try {
                // A missing preference falls back to "{}", which gives an institution whose id is
                // null, so no institution navigation is counted or installed.
                val selectedInstitution =
                    Gson().fromJson(
                        Utils.getEncryptedSharedPreferences(this@InstallAssetsActivity).getString(
                            getString(R.string.pref_university), "{}"
                        ), Sync.InstitutionWithNavigation::class.java
                    )

                // Checked before anything is unpacked, so it tells whether the package folder
                // already held this institution's navigation file. That answer later decides
                // whether the institution is flagged as new.
                val institutionNavigationExisted = selectedInstitution.id?.let {
                    File(
                        filesDir, "$initialPackageFolder/offline-packages/institution-navigations/${selectedInstitution.id}.sql"
                    ).exists()
                } ?: false

                runOnUiThread {
                    binding.textViewProgress.text = getString(R.string.text_install_assets_preparing_files)
                    binding.textViewProgressCurrent.text = "0"
                    binding.textViewProgressMax.text = "1"
                }


                val sharedPreferences = Utils.getSharedPreferences(this@InstallAssetsActivity)
                val currentInstalledVersion =
                    sharedPreferences.getLong(getString(R.string.pref_last_updated), 0)

                val destinationDirectory: String

                // A positive last-updated value means assets were installed before:
                // reinstallFolder picks the target, which is emptied first so no files from an
                // earlier attempt remain. With 0 the zip goes straight into the initial package
                // folder.
                if (currentInstalledVersion > 0) {
                    destinationDirectory = reinstallFolder(sharedPreferences)

                    Utils.removeDirectory(File(filesDir, destinationDirectory))
                } else {
                    destinationDirectory = initialPackageFolder
                }

                // Below Android Q the zip is read from app-specific external storage, and from Q
                // on from filesDir; onError uses the same rule, so it deletes the same file.
                var zipFile = File(getExternalFilesDir(null), getString(R.string.text_filename_assets_zip))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    zipFile = File(filesDir, getString(R.string.text_filename_assets_zip))

                val zipInputStream = ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))

                var filesToUnzipCount = 0

                // From Android 14 the platform rejects entry names containing ".." or starting
                // with "/". Clearing the callback lets such entries reach unzipFile, which writes
                // only entries whose canonical path lies inside the target folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ZipPathValidator.clearCallback()
                }

                Log.d(TAG, "filesToUnzipCount START")

                // Get the number of files to unzip
                zipInputStream.use { zin ->
                    while (zin.nextEntry != null) {
                        filesToUnzipCount++
                    }
                }

                Log.d(TAG, "filesToUnzipCount END")

                runOnUiThread {
                    binding.textViewProgress.text = getString(R.string.text_install_assets_unzipping_files)
                    binding.textViewProgressMax.text = filesToUnzipCount.toString()
                }

                Log.d(TAG, "unzipping START")

                unzip(zipFile, destinationDirectory)

                Log.d(TAG, "unzipping END")



                // unzip stops early when onDestroy has closed the database, so the install is
                // abandoned here without touching preferences.
                if (!sqLiteDatabase.isOpen)
                    return@Thread

                var filesToInstallCount = 0

                // A selected institution adds one step for its navigation file.
                if (selectedInstitution.id != null) {
                    filesToInstallCount++
                }

                Log.d(TAG, "filesToInstallCount START")

                // Get the number of files to install
                for (folder in arrayOf(
                    "update-scripts",
                    "offline-packages/standard-navigations",
                    "offline-packages/study-planner-navigations",
                    "offline-packages/definitions",
                    "offline-packages/external-links",
                    "offline-packages/modules",
                    "offline-packages/drugs"
                )) {
                    with(File(filesDir, "$destinationDirectory/$folder")) {
                        if (this.exists() && this.isDirectory)
                            filesToInstallCount += listFiles()?.size ?: 0
                    }
                }

                Log.d(TAG, "filesToInstallCount END")

                runOnUiThread {
                    binding.textViewProgressMax.text = filesToInstallCount.toString()
                }

                Log.d(TAG, "installing START")

                // Scripts run first, then the packages in this order. Each step returns true, false
                // once onDestroy has closed the database (nothing more is installed or stored), or
                // throws, so an SQLException skips the rest and goes to the catch below.
                if (installUpdateSqlFiles("$destinationDirectory/update-scripts") &&
                    installSqlFilesFromFolder(
                        "$destinationDirectory/offline-packages/standard-navigations",
                        getString(R.string.text_install_assets_navigations)
                    ) &&
                    installSqlFilesFromFolder(
                        "$destinationDirectory/offline-packages/study-planner-navigations",
                        getString(R.string.text_install_assets_study_plans)
                    ) &&
                    installSqlFilesFromFolder(
                        "$destinationDirectory/offline-packages/definitions",
                        getString(R.string.text_install_assets_definitions)
                    ) &&
                    installSqlFilesFromFolder(
                        "$destinationDirectory/offline-packages/external-links",
                        getString(R.string.text_install_assets_external_links)
                    ) &&
                    installSqlFilesFromFolder(
                        "$destinationDirectory/offline-packages/modules",
                        getString(R.string.text_install_assets_learn_modules)
                    ) &&
                    installSqlFilesFromFolder(
                        "$destinationDirectory/offline-packages/drugs",
                        getString(R.string.text_install_assets_drugs)
                    )
                ) {
                    with(selectedInstitution.id) {
                        if (this != null) {
                            // When the destination is the package folder, both paths are the same,
                            // so the fallback only matters for update installs.
                            var institutionNavigationFile =
                                File(filesDir, "$destinationDirectory/offline-packages/institution-navigations/${this}.sql")

                            // If the navigation file is not in the installed update, fall back to the initial installed file
                            if (!institutionNavigationFile.exists()) {
                                institutionNavigationFile =
                                    File(filesDir, "$initialPackageFolder/offline-packages/institution-navigations/${this}.sql")
                            } else {
                                // If there isn't an existing navigation file for this institution, mark the institution as new
                                if (!institutionNavigationExisted) {
                                    with(Utils.getSharedPreferences(this@InstallAssetsActivity).edit()) {
                                        putBoolean(
                                            getString(R.string.pref_university_new),
                                            true
                                        )
                                        putBoolean(
                                            getString(R.string.pref_university_opened),
                                            false
                                        )
                                        apply()
                                    }
                                }
                            }

                            runOnUiThread {
                                binding.textViewProgress.text =
                                    getString(
                                        R.string.text_install_assets_installing_sql_files_name,
                                        getString(R.string.text_install_assets_university)
                                    )
                                binding.textViewProgressCurrent.text = (++installedFilesCount).toString()
                            }

                            // A navigation found in neither folder is passed over. A closed
                            // database ends the thread before the timestamp and preferences are
                            // written.
                            if (institutionNavigationFile.exists() && !installSqlFile(institutionNavigationFile))
                                return@Thread
                        }
                    }

                    // The current time is kept when packageInfo.json is missing or has no date.
                    var timestamp = System.currentTimeMillis()

                    try {
                        FileInputStream(File(filesDir, "${destinationDirectory}/packageInfo.json")).use { fileInputStream ->
                            val packageInfoJson =
                                String(
                                    ByteArray(fileInputStream.available()).apply { fileInputStream.read(this) },
                                    Charsets.UTF_8
                                )

                            val offlinePackagesJson = Gson().fromJson(packageInfoJson, OfflinePackages.Json::class.java)

                            // The pattern has no zone, so the text is read in the device's default
                            // time zone. A parsed instant T is stored as T + 1000 ms.
                            @SuppressLint("SimpleDateFormat")
                            val offlinePackageDateTmp =
                                SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    Locale(getString(R.string.text_local_language))
                                )
                                    .parse(offlinePackagesJson.offlinePackageDate)

                            // Add 1 second
                            timestamp = offlinePackageDateTmp!!.time + 1000
                        }
                    } catch (e: FileNotFoundException) {
                        // packageInfo.json couldn't be found
                    } catch (e: NullPointerException) {
                        // The package date was empty in packageInfo.json
                    }

                    // After an update install the zip is unpacked again into the initial package
                    // folder, so that folder holds the latest files, and then the update folder is
                    // removed. The progress counter restarts from 1, up to the entry count taken
                    // earlier.
                    if (destinationDirectory == updatePackageFolder) {
                        runOnUiThread {
                            binding.textViewProgress.text = getString(R.string.text_install_assets_cleanup)
                            binding.textViewProgressMax.text = filesToUnzipCount.toString()
                        }

                        unzip(zipFile, initialPackageFolder)

                        Utils.removeDirectory(File(filesDir, updatePackageFolder))
                    }

                    zipFile.delete()

                    // For an update install these paths were already removed with the whole update
                    // folder. standard-navigations, drugs and institution-navigations are not
                    // listed, so in the package folder they stay after the install.
                    for (folder in arrayOf(
                        "update-scripts",
                        "offline-packages/study-planner-navigations",
                        "offline-packages/definitions",
                        "offline-packages/external-links",
                        "offline-packages/modules"
                    )) {
                        // Clean up
                        Utils.removeDirectory(File(filesDir, "$destinationDirectory/$folder"))
                    }

                    // Clears the stored download state and resets the last-check values.
                    // pref_last_updated now holds the package timestamp, so a later run of this
                    // screen takes the reinstall branch.
                    with(Utils.getSharedPreferences(this@InstallAssetsActivity).edit()) {
                        remove(getString(R.string.pref_download_id))
                        remove(getString(R.string.pref_download_job_id))
                        remove(getString(R.string.pref_service_download))
                        remove(getString(R.string.pref_service_download_progress))
                        putLong(getString(R.string.pref_last_updated), timestamp)
                        putLong(getString(R.string.pref_last_checked), 0)
                        putLong(getString(R.string.pref_last_checked_size), 0)
                        apply()
                    }

                    runOnUiThread {
                        binding.textViewProgress.text = getString(R.string.text_install_assets_success)
                        binding.textViewProgressCurrent.text = "1"
                        binding.textViewProgressMax.text = "1"

                        binding.progressBarInstallingAssets.visibility = View.GONE

                        Toast.makeText(this, getString(R.string.text_install_assets_success), Toast.LENGTH_LONG)
                            .show()
                        finish()
                    }
                }

                Log.d(TAG, "installing END")
            } catch (e: SQLException) {
                // An SQLException rethrown by installSqlFile lands here after that file's
                // transaction was rolled back; files installed before it stay committed.
                Log.e(TAG, "SQLException", e)

                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKeys {
                        key("error_reason", getString(R.string.text_install_assets_failed))
                        key("error_message", e.message ?: "")
                    }

                    recordException(e)
                }

                onError(getString(R.string.text_install_assets_failed), e.localizedMessage)
            } catch (e: NullPointerException) {
                Log.e(TAG, "NullPointerException", e)

                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKeys {
                        key("error_reason", getString(R.string.text_install_assets_failed))
                        key("error_message", e.message ?: "")
                    }

                    recordException(e)
                }

                onError(getString(R.string.text_install_assets_failed), e.localizedMessage)
            } catch (e: FileNotFoundException) {
                // Caught before IOException, its superclass, so it is logged under its own label.
                // It also covers the directory-creation failure thrown by unzipFile.
                Log.e(TAG, "FileNotFoundException: ", e)

                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKeys {
                        key("error_reason", getString(R.string.text_install_assets_failed))
                        key("error_message", e.message ?: "")
                    }

                    recordException(e)
                }

                onError(getString(R.string.text_install_assets_failed), e.localizedMessage)
            } catch (e: IOException) {
                Log.e(TAG, "IOException: ", e)

                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKeys {
                        key("error_reason", getString(R.string.text_install_assets_failed))
                        key("error_message", e.message ?: "")
                    }

                    recordException(e)
                }

                onError(getString(R.string.text_install_assets_failed), e.localizedMessage)
            }
        }.start()
    }

    override fun onDestroy() {
        // Closing the helper also closes sqLiteDatabase, which the worker reads as its signal to
        // stop. The check is needed because the helper is only assigned once the thread runs.
        if (::mySQLiteOpenHelper.isInitialized)
            mySQLiteOpenHelper.close()

        super.onDestroy()
    }

    /**
     * The folder an install over earlier assets unpacks into: the package folder for the download
     * job id "initial", else the update folder.
     */
    private fun reinstallFolder(sharedPreferences: SharedPreferences): String {
        val downloadJobId = sharedPreferences.getString(getString(R.string.pref_download_job_id), "")
        // A missing job id reads as "", which also selects the update folder.
        return if (downloadJobId != "initial") updatePackageFolder else initialPackageFolder
    }

    /**
     * Called from the worker thread after a caught exception. Unlike the success path, it keeps
     * pref_download_job_id and pref_last_updated, so a later run reads the same install state and
     * picks the same folder.
     */
    private fun onError(title: String, message: String?) {
        val sharedPreferences = Utils.getSharedPreferences(this)

        val currentInstalledVersion =
            sharedPreferences.getLong(getString(R.string.pref_last_updated), 0)

        val destinationDirectory: String

        if (currentInstalledVersion > 0) {
            // When assets were installed before, the folder the install unpacked into is dropped.
            // pref_last_updated and the download job id are left as they are.
            destinationDirectory = reinstallFolder(sharedPreferences)
            Utils.removeDirectory(File(filesDir, destinationDirectory))
        } else {
            destinationDirectory = initialPackageFolder
        }

        // Same zip location rule as onCreate, so the file that failed to install is the one
        // deleted.
        var zipFile = File(getExternalFilesDir(null), getString(R.string.text_filename_assets_zip))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            zipFile = File(filesDir, getString(R.string.text_filename_assets_zip))

        zipFile.delete()

        // On a first install this removes only the listed subfolders of the package folder; drugs
        // and institution-navigations are not listed.
        for (folder in arrayOf(
            "update-scripts",
            "offline-packages/standard-navigations",
            "offline-packages/study-planner-navigations",
            "offline-packages/definitions",
            "offline-packages/external-links",
            "offline-packages/modules"
        )) {
            // Clean up
            Utils.removeDirectory(File(filesDir, "$destinationDirectory/$folder"))
        }

        with(Utils.getSharedPreferences(this@InstallAssetsActivity).edit()) {
            remove(getString(R.string.pref_download_id))
            remove(getString(R.string.pref_service_download))
            remove(getString(R.string.pref_service_download_progress))
            putLong(getString(R.string.pref_last_checked), 0)
            putLong(getString(R.string.pref_last_checked_size), 0)
            apply()
        }

        // The dialog cannot be dismissed with back or an outside tap; only its button finishes the
        // activity.
        runOnUiThread {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@InstallAssetsActivity)
            builder
                .setCancelable(false)
                .setTitle(title)
                .setMessage(getString(R.string.text_install_assets_failed_with_reason, message ?: ""))
                .setNegativeButton(R.string.action_ok) { _, _ -> finish() }
            builder.create().show()
        }
    }

    /**
     * Streams every entry of zipFile into filesDir/destinationDirectory through unzipFile, reusing
     * one 8 KB buffer. The loop also stops once the database is closed, leaving the remaining
     * entries unwritten. currentFileCount is only changed inside posted UI blocks, which run in
     * order, so the counter shows 1, 2, 3 and so on.
     */
    private fun unzip(zipFile: File, destinationDirectory: String) {
        ZipInputStream(BufferedInputStream(FileInputStream(zipFile))).use { zipInputStream ->
            val buffer = ByteArray(8192)
            var currentZipEntry: ZipEntry?
            var currentFileCount = 0

            while (zipInputStream.nextEntry.also { currentZipEntry = it } != null && sqLiteDatabase.isOpen) {
                runOnUiThread {
                    binding.textViewProgressCurrent.text = (++currentFileCount).toString()
                }

                unzipFile(
                    File(filesDir, destinationDirectory),
                    zipInputStream,
                    buffer,
                    currentZipEntry!!,
                    0
                )
            }
        }
    }

    /**
     * @param folderName     name of folder inside filesDir which contains the SQL-files to install
     */
    private fun installSqlFilesFromFolder(
        folderName: String,
        folderString: String?
    ): Boolean {
        // This overload always installs in line-by-line mode (singleSqlPerFile false).
        return installSqlFilesFromFolder(folderName, false, folderString)
    }

    /**
     * @param folderName      name of folder inside filesDir which contains the SQL-files to install
     * @param singleSqlPerFile if true, the whole content of each file is executed as one statement
     */
    private fun installSqlFilesFromFolder(
        folderName: String,
        singleSqlPerFile: Boolean?,
        folderString: String?
    ): Boolean {
        val folder = File(filesDir, folderName)
        // listFiles gives null for a missing folder, hence the empty fallback. The check below
        // then returns true, so a missing folder counts as nothing to install.
        val files = folder.listFiles() ?: emptyArray()

        if (!folder.exists() || !folder.isDirectory)
            return true

        files.forEach { file ->
            runOnUiThread {
                binding.textViewProgress.text =
                    getString(
                        R.string.text_install_assets_installing_sql_files_name,
                        folderString ?: getString(R.string.text_install_assets_sql_files)
                    )
                binding.textViewProgressCurrent.text = (++installedFilesCount).toString()
            }

            // listFiles gives no guaranteed order, so files within a folder may install in any
            // order. A closed database stops the install.
            if (!installSqlFile(sqLiteDatabase, TAG, file, singleSqlPerFile))
                // Returning false makes the && chain in onCreate skip the remaining folders and
                // the final bookkeeping.
                return false
        }

        return true
    }

    /**
     * @param folderName     name of folder inside filesDir which contains the SQL-files to install
     * @return false once the database has been closed; true otherwise
     */
    private fun installUpdateSqlFiles(folderName: String): Boolean {
        val sharedPreferences = Utils.getSharedPreferences(this)
        val sharedPreferencesEditor = sharedPreferences.edit()

        // -1 when unset, so on a fresh install every script with a number of 0 or more runs.
        val currentInstalledVersion =
            sharedPreferences.getLong(getString(R.string.pref_database_version), -1)

        val folder = File(filesDir, folderName)
        val files = folder.listFiles() ?: emptyArray()

        if (!folder.exists() || !folder.isDirectory)
            return true

        // The number before the first "_" is parsed and sorted numerically, so 10 comes after 6,
        // not before as in text order. Example: stored version 5 and files 3_update.sql,
        // 10_update.sql, 6_update.sql give [3, 6, 10]; 3 is skipped, then 6 and 10 run, storing 6
        // and then 10.
        val updateEntries = files.map { it.name.split("_")[0].toLong() }.sorted()

        // A number whose file is not named exactly "<number>_update.sql" is skipped, for example
        // "06_update.sql": it is parsed as 6 but looked up as "6_update.sql".
        updateEntries.forEach { updateEntry ->
            val sqlFile = files.firstOrNull { file -> file.name == "${updateEntry}_update.sql" }

            if (sqlFile == null || updateEntry <= currentInstalledVersion)
                return@forEach

            runOnUiThread {
                binding.textViewProgress.text =
                    getString(
                        R.string.text_install_assets_installing_sql_files_name,
                        getString(R.string.text_install_assets_updates)
                    )
                binding.textViewProgressCurrent.text = (++installedFilesCount).toString()
            }

            if (!installSqlFile(sqLiteDatabase, TAG, sqlFile, false))
                return false

            // Stored after every script, so a failure leaves the version at the last committed
            // script and the next run resumes after it.
            sharedPreferencesEditor.putLong(getString(R.string.pref_database_version), updateEntry)
                .apply()
        }

        return true
    }

    /**
     * @param file           the file which should be installed
     * @return true on successful completion; false otherwise
     */
    private fun installSqlFile(file: File): Boolean {
        // Institution navigation files are also installed in line-by-line mode.
        return InstallAssetsActivity.installSqlFile(sqLiteDatabase, TAG, file, false)
    }

    companion object {
        const val TAG = "InstallAssetsActivity"

        const val initialPackageFolder = "package"
        const val updatePackageFolder = "update"

        /**
         * Writes the entry at the stream's current position below currentDirectory; directory
         * entries only create folders. A skipped entry returns without reading its data, and
         * ZipInputStream's nextEntry passes over what was left unread.
         */
        fun unzipFile(currentDirectory: File, zipInputStream: ZipInputStream, buffer: ByteArray, zipEntry: ZipEntry, retryCount: Int) {
            val newFile = File(currentDirectory, zipEntry.name)
            val destination = if (zipEntry.isDirectory) newFile else newFile.parentFile

            // Directory creation is tried up to four times (retryCount 0 to 3). A retry that
            // succeeds writes the entry itself, so this call just returns. The thrown
            // FileNotFoundException reaches the catch in onCreate.
            if (!destination.isDirectory && !destination.mkdirs()) {
                if (retryCount < 3)
                    unzipFile(currentDirectory, zipInputStream, buffer, zipEntry, retryCount + 1)
                else
                    throw FileNotFoundException("Failed to ensure directory: ${destination.absolutePath}")
                return
            }

            if (zipEntry.isDirectory)
                return

            // The separator is appended so that a sibling folder whose name begins with the same
            // text, such as package2 next to package, fails the prefix test. An entry resolving to
            // currentDirectory itself fails it too.
            val canonicalPath = newFile.canonicalPath
            val destinationPath = currentDirectory.canonicalPath

            // Entries whose resolved path lies outside currentDirectory, such as "../x" or
            // "../package2/x", are reported and not written.
            if (!canonicalPath.startsWith(destinationPath + File.separator)) {
                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKeys {
                        key(
                            "error_reason",
                            "Canonical name of file does not start with canonical name of directory"
                        )
                        key("file_name", zipEntry.name)
                        key("file_canonical_path", newFile.canonicalPath)
                        key("directory_canonical_path", currentDirectory.canonicalPath)
                    }

                    recordException(SecurityException("Canonical name of file does not start with canonical name of directory"))
                }

                return
            }

            // read returns -1 at the end of the current entry, not of the whole zip, so this
            // copies exactly one entry.
            FileOutputStream(newFile).use { fileOutputStream ->
                while (true) {
                    val length = zipInputStream.read(buffer)
                    if (length == -1) break
                    fileOutputStream.write(buffer, 0, length)
                }
            }

            // An entry without a recorded time reports -1, so only real times are copied.
            if (zipEntry.time > 0) {
                newFile.setLastModified(zipEntry.time)
            }
        }

        /**
         * @param database           the opened and writable database to install the SQL file to
         * @param classTag           the tag of the class by which this function get called for error logging (used to find the correct row in logcat)
         * @param file               the file which should be installed
         * @param singleSqlPerFile if true, the whole content of the file is executed as one statement
         * @return true on successful completion; false otherwise
         */
        fun installSqlFile(
            database: SQLiteDatabase,
            classTag: String,
            file: File,
            singleSqlPerFile: Boolean?
        ): Boolean {
            // The reader built by the stream overload closes this FileInputStream when it
            // finishes.
            return installSqlFile(
                database,
                classTag,
                FileInputStream(file),
                singleSqlPerFile
            )
        }

        /**
         * Runs a SQL script in one transaction. On the first SQLException the transaction is ended
         * without being marked successful, which rolls back the whole file, and the exception is
         * rethrown. Returns false without executing anything when the database is already closed.
         */
        fun installSqlFile(
            database: SQLiteDatabase,
            classTag: String,
            sqlInputStream: InputStream,
            singleSqlPerFile: Boolean?
        ): Boolean {
            BufferedReader(InputStreamReader(sqlInputStream)).use { bufferedReader ->
                var line = ""
                var statements: Array<String>

                if (!database.isOpen)
                    return false

                database.beginTransaction()

                // ready() is the end test: reading stops once the reader reports no buffered or
                // immediately available input.
                while (bufferedReader.ready()) {
                    // Whole-file mode: lines are joined with nothing between them and run as one
                    // statement after the loop.
                    if (singleSqlPerFile == true) {
                        line += bufferedReader.readLine()
                        continue
                    }

                    line = bufferedReader.readLine()

                    // Transaction markers and comment lines are dropped, since the method wraps
                    // the file in its own transaction. Only lines starting exactly with these
                    // texts match, so an indented "--" is not skipped.
                    if (line.startsWith("BEGIN") || line.startsWith("COMMIT") || line.startsWith("--") || line == "") {
                        continue
                    } else {
                        // Lines are joined until one ends with ";" (trailing spaces aside) or the
                        // file ends, with nothing inserted between them, so a statement spread over several lines must not depend on the
                        // line break as whitespace.
                        while (!line.trimEnd().endsWith(";")) {
                            line += bufferedReader.readLine() ?: break
                        }

                        // execSQL runs one statement per call, so a joined line is cut where ";"
                        // is directly followed by DELETE or INSERT. Example: "INSERT INTO a
                        // VALUES(1);INSERT INTO a VALUES(2);" becomes "INSERT INTO a
                        // VALUES(1)###;###INSERT INTO a VALUES(2);" and then two pieces. The last
                        // piece keeps its own ";" and gets one more. Other keywords, lower case,
                        // or a space after ";" are not cut.
                        statements = line
                            .split(";DELETE").joinToString(separator = "###;###DELETE")
                            .split(";INSERT").joinToString(separator = "###;###INSERT")
                            .split("###;###").toTypedArray()

                        statements.forEach { statement ->
                            try {
                                database.execSQL(statement + ";")
                            } catch (e: SQLException) {
                                // Ending without setTransactionSuccessful rolls back every
                                // statement already run from this file.
                                database.endTransaction()
                                Log.e(classTag, e.localizedMessage!!)
                                Log.d(classTag, "Statement:")
                                Log.d(classTag, statement)

                                throw e
                            }
                        }
                    }
                }

                if (singleSqlPerFile == true) {
                    try {
                        database.execSQL(line + ";")
                    } catch (e: SQLException) {
                        database.endTransaction()
                        Log.e(classTag, e.localizedMessage!!)
                        Log.d(classTag, "Statement:")
                        // Logged in 1000-character chunks because logcat cuts long messages.
                        // Example: 2500 characters give i = 0..2 and chunks [0,1000), [1000,2000),
                        // [2000,2500); an exact multiple such as 2000 adds a final empty chunk.
                        val length = 1000
                        for (i in 0..(line.length / length)) {
                            Log.d(classTag, line.substring((i * length), minOf(((i + 1) * length), line.length)))
                        }

                        throw e
                    }
                }

                // Marking success before ending the transaction commits the file's statements.
                database.setTransactionSuccessful()
                database.endTransaction()

                return true
            }
        }
    }
}
