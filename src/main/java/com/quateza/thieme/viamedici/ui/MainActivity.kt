/*
 * Shows a launch screen that, after a random delay, either goes straight to HomeActivity or
 * reveals the login and register buttons. The stored logged-in user is read from encrypted
 * preferences before the delay; the access token and Utils.isLoggedIn are checked when the delay
 * ends, and home is opened only when the user entry and access token are both non-empty and
 * isLoggedIn returns true. Otherwise initView hides the progress layout and, if the cookie-consent
 * flag in the plain preferences is unset, calls Utils.initOtSdk.
 */
package com.quateza.thieme.viamedici.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.databinding.ActivityMainBinding
import com.quateza.thieme.viamedici.utils.Utils

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before inflating so the layout is built with this theme.
        setTheme(R.style.AppTheme_NoActionBar_Main)

        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val activity = this

        binding.buttonLogin.setOnClickListener {
            val loginIntent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(loginIntent)
        }

        binding.buttonRegister.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_register)))
            startActivity(browserIntent)
        }

        // Check for logged-in user
        val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(this)
        val sharedPrefLoggedInUser = encryptedSharedPreferences.getString(getString(R.string.pref_logged_in_user), "")

        // The delay is 1000 ms plus a random whole number below 1000, so between 1000 and 1999 ms;
        // posting to the main looper lets the callback change views directly.
        Handler(Looper.getMainLooper()).postDelayed({
            if (sharedPrefLoggedInUser != "" && Utils.isLoggedIn(this)) {
                val sharedPrefAccessToken =
                    encryptedSharedPreferences.getString(getString(R.string.pref_access_token), "")

                if (sharedPrefAccessToken != "") {
                    navigateToHome()
                } else {
                    initView()
                }
            } else {
                initView()
            }
        }, ((Math.random() * 1000).toLong() + 1000))
    }

    private fun initView() {
        binding.constraintLayoutProgressbar.visibility = View.GONE
        binding.constraintLayoutMain.visibility = View.VISIBLE

        val sharedPreferences = Utils.getSharedPreferences(this)
        val cookieConsentSeen = sharedPreferences.getBoolean(getString(R.string.pref_cookie_consent_seen), false)
        if (!cookieConsentSeen) {
            Utils.initOtSdk(this, true)
        }
    }

    private fun navigateToHome() {
        val homeIntent = Intent(this, HomeActivity::class.java)
        // Clearing the task and finishing leaves HomeActivity as the only screen, so back does not
        // return here.
        homeIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
        )
        startActivity(homeIntent)
        finish()
    }

    companion object {
        const val TAG = "MainActivity"
    }
}
