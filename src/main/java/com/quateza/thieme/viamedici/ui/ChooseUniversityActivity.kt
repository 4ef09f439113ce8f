/*
 * Greets the logged-in user and lets them choose an institution from the stored sync data, or skip
 * the choice. A chosen institution is saved as JSON in encrypted preferences. Either path ends in
 * navigateToDownload, which opens the home screen if assets were updated before and the asset
 * download screen otherwise, clearing the task both times. Without a stored user, the screen sends
 * them to login and stops.
 */
package com.quateza.thieme.viamedici.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.databinding.ActivityChooseUniversityBinding
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.interfaces.http.User
import com.quateza.thieme.viamedici.ui.partial.ChooseUniversityDialogFragment
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson

class ChooseUniversityActivity : AppCompatActivity()
{
	companion object
	{
		const val TAG = "ChooseUniversityActivity"
	}

	private lateinit var binding: ActivityChooseUniversityBinding

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		binding = ActivityChooseUniversityBinding.inflate(layoutInflater)
		setContentView(binding.root)

		val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(this)

		val loggedInUser = encryptedSharedPreferences.getString(getString(R.string.pref_logged_in_user), "")
		if (loggedInUser == "")
		{
			// Fallback: In case user reaches this Activity despite not-existent logged-in user, he/she is redirected to LoginActivity
			val loginIntent = Intent(this, LoginActivity::class.java)
			// The two flags clear the back stack so Back cannot return here, and finish plus
			// return stop onCreate before the user JSON is parsed.
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
			startActivity(loginIntent)
			finish()
			return
		}

		val loggedInUserObject = Gson().fromJson<User.Response>(loggedInUser, User.Response::class.java)
		binding.textViewWelcome.text = getString(R.string.text_welcome, loggedInUserObject.person.firstName)

		val syncData = encryptedSharedPreferences.getString(getString(R.string.pref_sync_data), "")
		// The parsed sync data is captured by the click listener below, which offers its
		// visibleInstitutions in the dialog.
		val syncDataObject = Gson().fromJson<Sync.Response>(syncData!!, Sync.Response::class.java)

		// Populate chooseUniversity button and display it
		binding.buttonChooseUniversity.visibility = View.VISIBLE
		binding.progressBarChooseUniversity.visibility = View.GONE
		// The selected position indexes visibleInstitutions, and that institution is written as
		// JSON under pref_university, the key DownloadAssetsActivity and SearchOnlineHttpService
		// read back. The apply call commits to memory at once, so the next screen sees the value.
		binding.buttonChooseUniversity.setOnClickListener { ChooseUniversityDialogFragment(syncDataObject.visibleInstitutions) { _, position -> Utils.getEncryptedSharedPreferences(this).edit().putString(getString(R.string.pref_university), Gson().toJson(syncDataObject.visibleInstitutions[position])).apply(); navigateToDownload() }.show(supportFragmentManager.beginTransaction(), "dialog") }

		// Choosing later leaves pref_university unset, so later readers fall back to their "{}"
		// default.
		binding.buttonChooseUniversityLater.setOnClickListener { navigateToDownload() }
	}

	private fun navigateToDownload()
	{
		// Skip the download screen when assets were already updated once
		val lastUpdated = Utils.getSharedPreferences(this).getLong(getString(R.string.pref_last_updated), 0)
		// The timestamp comes from the plain, not encrypted, preferences and defaults to 0. So 0
		// leads to DownloadAssetsActivity, and any positive value leads straight to HomeActivity.
		val downloadActivity = if (lastUpdated > 0) HomeActivity::class.java else DownloadAssetsActivity::class.java

		val intent = Intent(this, downloadActivity)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
		startActivity(intent)
		finish()
	}
}
