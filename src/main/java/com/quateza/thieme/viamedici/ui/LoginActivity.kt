/*
 * Runs the login screen: it wires the username and password fields, a login button and two link
 * buttons, and on submit hands the credentials to LoginService. Both text watchers call
 * enableLoginButton with the current contents of both fields, so the button is enabled only while
 * neither is empty, and the Done key on the password field submits only under that same condition.
 * login swaps the button for a progress view before starting the service, and a long press on an
 * image opens an environment switch dialog.
 */
package com.quateza.thieme.viamedici.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.databinding.ActivityLoginBinding
import com.quateza.thieme.viamedici.services.http.LoginService
import com.quateza.thieme.viamedici.ui.partial.EnvironmentSwitchDialogFragment

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Kept because inside the anonymous TextWatcher objects below, this refers to the watcher,
        // not the activity.
        val activity = this

        binding.imageView2.setOnLongClickListener { v ->
            val environmentSwitchDialogFragment= EnvironmentSwitchDialogFragment()
            val ft: FragmentTransaction = supportFragmentManager.beginTransaction()

            // Returning true consumes the long press so no ordinary click is delivered afterwards.
            environmentSwitchDialogFragment.show(ft, "dialog")
            true
        }

        // getIdentifier returns 0 when the platform has no such dimen, which leaves
        // statusBarHeight at 0 and skips the resize below.
        val statusBarResourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (statusBarResourceId > 0) resources.getDimensionPixelSize(statusBarResourceId) else 0
        val styledAttributes = theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val actionBarHeight = styledAttributes.getDimension(0, 0f).toInt()
        // The TypedArray must be recycled after reading; the 0f fallback also makes the resize
        // block below skip when no action bar size is defined.
        styledAttributes.recycle()
        if (statusBarHeight != 0 && actionBarHeight != 0) {
            val screenHeight = statusBarHeight + actionBarHeight

            val layoutParamsLightBlue = binding.constraintLayoutLightBlue.layoutParams
            // Integer division runs first: with a 63 px status bar and a 147 px action bar the sum
            // is 210, 210 / 22 = 9, so this panel gets 297 px and the white one 405 px.
            layoutParamsLightBlue.height = (screenHeight / 22) * 33

            val layoutParamsWhite = binding.constraintLayoutWhite.layoutParams
            layoutParamsWhite.height = (screenHeight / 22) * 45
        }

        val username = binding.editTextUsername
        username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val loginUsernameString = username.text.toString()
                val loginPasswordString = binding.editTextPassword.text.toString()

                // Reads both fields rather than just s so the button state always reflects the
                // pair, whichever field changed.
                activity.enableLoginButton(loginUsernameString, loginPasswordString)
            }
        })

        username.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == IME_ACTION_NEXT) {
                binding.editTextPassword.requestFocus()
                // Returning true consumes Next after moving focus; any other action returns false
                // and keeps the default keyboard handling.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        val password = binding.editTextPassword
        password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val loginUsernameString = binding.editTextUsername.text.toString()
                val loginPasswordString = password.text.toString()

                activity.enableLoginButton(loginUsernameString, loginPasswordString)
            }
        })

        // Done on the password keyboard submits the same way the login button does, and only
        // while that button is enabled.
        password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == IME_ACTION_DONE && binding.buttonLogin.isEnabled) {
                val usernameString = binding.editTextUsername.text.toString()
                val passwordString = binding.editTextPassword.text.toString()

                activity.login(usernameString, passwordString)
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        binding.buttonLogin.setOnClickListener {
            val usernameString = binding.editTextUsername.text.toString()
            val passwordString = binding.editTextPassword.text.toString()

            activity.login(usernameString, passwordString)
        }

        binding.buttonForgotPassword.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_forgot_password)))
            startActivity(browserIntent)
        }

        binding.buttonRegister.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_register)))
            startActivity(browserIntent)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow behaves like the back button; true reports the navigation as
        // handled.
        onBackPressed()
        return true
    }

    private fun enableLoginButton(username: String, password: String) {
        val loginButton = binding.buttonLogin
        // A single space counts as filled; only fully empty fields disable the button, and the 0.5
        // alpha gives it a dimmed look.
        val loginFormFilled = username.isNotEmpty() && password.isNotEmpty()
        if (!loginFormFilled) {
            loginButton.alpha = 0.5f
            loginButton.isEnabled = false
        } else {
            loginButton.alpha = 1f
            loginButton.isEnabled = true
        }
    }

    private fun login(username: String, password: String) {
        binding.loading.visibility = View.VISIBLE
        binding.buttonLogin.visibility = View.GONE

        // A new LoginService is created for each call and given the progress view and the button,
        // so what happens to them after this point is left to the service.
        val loginService = LoginService()
        loginService.startLoginProcess(this, username, password, binding.loading, binding.buttonLogin)
    }

    companion object {
        const val TAG = "LoginActivity"
    }
}
