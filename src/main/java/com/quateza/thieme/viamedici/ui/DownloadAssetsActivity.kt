/*
 * Shows the chosen institution and the size of the pending asset package, and lets the user change
 * the institution, download now or defer to the home screen. onCreate fetches the offline package
 * delta and only on success fills in the readable size and reveals the download button; on error,
 * only the spinner is hidden. Downloading goes through checkPermissionAndDownload, which on
 * Android 13 and later asks for notification permission first. downloadNow then refreshes the
 * access token, starts the initial package download and moves to the home screen.
 */
package com.quateza.thieme.viamedici.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.databinding.ActivityDownloadAssetsBinding
import com.quateza.thieme.viamedici.interfaces.http.OfflinePackages
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.ui.partial.ChooseUniversityDialogFragment
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson

class DownloadAssetsActivity : AppCompatActivity()
{
	companion object
	{
		const val TAG = "DownloadAssetsActivity"
	}

	private lateinit var binding: ActivityDownloadAssetsBinding

	/**
	 * Registered as a field because the Activity Result API requires registration before the
	 * activity is started. The granted flag is ignored, so a denial still proceeds to downloadNow.
	 */
	private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { // Download asset packages, even when notification permission is denied
		downloadNow()
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		binding = ActivityDownloadAssetsBinding.inflate(layoutInflater)
		setContentView(binding.root)

		val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(this)
		val sharedPreferencesSyncDataObject = Gson().fromJson<Sync.Response>(encryptedSharedPreferences.getString(getString(R.string.pref_sync_data), ""), Sync.Response::class.java)
		val universitySharedPreferences = Gson().fromJson<Sync.InstitutionWithNavigation>(encryptedSharedPreferences.getString(getString(R.string.pref_university), "{}"), Sync.InstitutionWithNavigation::class.java)

		// A missing institution name, including the "{}" default with no name, shows as "-".
		binding.textViewChosenUniversity.text = universitySharedPreferences.name ?: "-"

		// The size placeholder "-" stays until the delta request succeeds.
		binding.textViewSchritt1Beschreibung.text = Html.fromHtml(getString(R.string.text_download_assets_info, "-"), Html.FROM_HTML_MODE_COMPACT)

		// Changing the institution updates the label and the stored JSON only. The delta request
		// carries no institution, so the size is not fetched again.
		binding.buttonChangeUniversity.setOnClickListener { ChooseUniversityDialogFragment(sharedPreferencesSyncDataObject.visibleInstitutions) { _, position -> binding.textViewChosenUniversity.text = sharedPreferencesSyncDataObject.visibleInstitutions[position].name; encryptedSharedPreferences.edit().putString(getString(R.string.pref_university), Gson().toJson(sharedPreferencesSyncDataObject.visibleInstitutions[position])).apply() }.show(supportFragmentManager.beginTransaction(), "dialog") }

		binding.buttonDownloadNow.setOnClickListener { checkPermissionAndDownload() }

		binding.buttonDownloadLater.setOnClickListener { navigateToHome() }

		HttpService().ajax(Request.Method.GET, this, Utils.getEnvironmentSpecificAssetId(this, "url_delivery") + "/data/app/offline-packages/delta", null, null, { response ->
			val deltaResponse = Gson().fromJson<OfflinePackages.Delta.Response>(response, OfflinePackages.Delta.Response::class.java)
			binding.textViewSchritt1Beschreibung.text = Html.fromHtml(getString(R.string.text_download_assets_info, Utils.getReadableSize(deltaResponse.size)), Html.FROM_HTML_MODE_COMPACT)
			// The download button is made visible only in this success branch; the error branch
			// below hides only the spinner.
			binding.buttonDownloadNow.visibility = View.VISIBLE
			binding.progressBarLoadingInitialAssets.visibility = View.GONE
		}, { binding.progressBarLoadingInitialAssets.visibility = View.GONE }, true)
	}

	private fun checkPermissionAndDownload()
	{
		// Check for notification permission (only Android 13+)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) else downloadNow() } else downloadNow()
	}

	private fun downloadNow()
	{
		// Refresh the access token before downloading the initial package
		HttpService().getNewAccessToken(this, {
			// Download and navigation run only inside the token callback passed first, so they
			// wait for the refresh call to report back.
			Utils.downloadInitialPackage(this, true)
			navigateToHome()
		}, null, true)
	}

	private fun navigateToHome()
	{
		val intent = Intent(this, HomeActivity::class.java)
		// Clearing the task means Back from home cannot return to this screen or the ones before
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
		startActivity(intent)
		finish()
	}
}
