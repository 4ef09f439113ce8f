/*
 * A non-cancelable dialog that asks the stored logged-in user to re-enter their password. It
 * parses that user from encrypted shared preferences with Gson and shows the username in the info
 * text. The positive button sends the stored username and the typed password to
 * `LoginService.startLoginProcess`, then dismisses. The negative button calls
 * `LoginService.logout`, then cancels. While the password is empty, the positive button stays
 * dimmed and disabled; this is rechecked after every edit and again in `onResume`.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.http.User
import com.quateza.thieme.viamedici.services.http.LoginService
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson

class LoginAgainFragment: DialogFragment() {

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        with(requireActivity()) {

            // The null root is passed because `AlertDialog` supplies the parent for the view,
            // which is why the `InflateParams` lint is suppressed.
            val dialogView = layoutInflater.inflate(R.layout.dialog_login_again, null)

            val passwordInputField = dialogView.findViewById<EditText>(R.id.dialogLoginAgainPasswordInput)
            passwordInputField.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // The button's state is re-evaluated after every edit, so typing or deleting
                    // the last character flips it at once.
                    checkUserInput(s, dialogView.findViewById(R.id.positiveButton))
                }
            })

            val sharedPreferences = Utils.getEncryptedSharedPreferences(this)
            val prefLoggedInUser = sharedPreferences.getString(getString(R.string.pref_logged_in_user), "")
            // The JSON stored under the logged-in-user key is mapped to `User.Response`; only its
            // username is used in this dialog.
            val userResponse = Gson().fromJson(prefLoggedInUser, User.Response::class.java)

            dialogView.findViewById<TextView>(R.id.loginAgainInfoText).text = getString(R.string.text_enter_you_password, userResponse.username)

            val positiveButton = dialogView.findViewById<Button>(R.id.positiveButton)
            val negativeButton = dialogView.findViewById<Button>(R.id.negativeButton)

            positiveButton.setOnClickListener {

                // The username comes from storage rather than from an input field, so only the
                // password is typed; the last two arguments are passed as null.
                LoginService().startLoginProcess(
                    this,
                    userResponse.username,
                    passwordInputField.text.toString(),
                    null,
                    null
                )

                dialog?.dismiss()
            }

            negativeButton.setOnClickListener {
                LoginService().logout(this)
                dialog?.cancel()
            }

            // Setting both this flag and the builder's flag means back presses and outside touches
            // leave the dialog open, so only the two buttons close it.
            isCancelable = false

            val dialogBuilder = AlertDialog.Builder(activity)
            dialogBuilder.apply {
                setView(dialogView).setCancelable(false)
            }

            return dialogBuilder.create()
        }
    }

    override fun onResume() {
        super.onResume()

        // The text watcher only fires on changes, so this call makes the button match whatever
        // text the field holds when the dialog resumes, including restored text; `dialog` may be
        // null, hence the guard.
        val passwordEditText = dialog?.findViewById<EditText>(R.id.dialogLoginAgainPasswordInput)
        val positiveButton = dialog?.findViewById<Button>(R.id.positiveButton)

        if (passwordEditText != null && positiveButton != null) {
            checkUserInput(passwordEditText.text, positiveButton)
        }
    }

    /**
     * `TextUtils.isEmpty` only tests for null or zero length, so a single space enables the button
     * at full opacity, while "" gives alpha 0.4 and a disabled button.
     */
    private fun checkUserInput(userInput: Editable, positiveButton: Button) {
        if(TextUtils.isEmpty(userInput)) {
            positiveButton.apply {
                alpha = 0.4F
                setEnabled(false)
            }
        } else {
            positiveButton.apply {
                alpha = 1F
                setEnabled(true)
            }
            
        }
    }
}
