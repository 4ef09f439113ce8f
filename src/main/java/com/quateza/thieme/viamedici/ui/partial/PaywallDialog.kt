/*
 * Shows a title-less paywall dialog with a white background, built from dialog_paywall and sized
 * to 400 density-independent pixels wide. The layout is set in init, so onStart can wire its two
 * controls: one opens the subscription price page and closes the dialog, the other only closes it.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.quateza.thieme.viamedici.R

class PaywallDialog(context: Context) : Dialog(context) {

    override fun onStart() {
        super.onStart()
        // Converts 400 dp to pixels, for example 800 px at density 2.0, while the height follows
        // the content.
        val width = (400 * context.resources.displayMetrics.density).toInt()
        val height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.let { window ->
            val params: WindowManager.LayoutParams? = window.attributes
            params?.width = width
            params?.height = height
            // Reassigning the attributes is what applies the new size to the window.
            window.attributes = params
        }
        val button = findViewById<Button>(R.id.buttonToSubscriptions)
        button.setOnClickListener {
            // The price page URL comes from a string resource and opens in whatever app handles
            // ACTION_VIEW for it.
            val uri: Uri = Uri.parse(context.getString(R.string.url_paywall_link_prices))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            dismiss()
        }
        val imageView = findViewById<ImageView>(R.id.buttonClosePaywall)
        imageView.setOnClickListener {
            dismiss()
        }
    }

    init {
        // Dialog without border
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_paywall)
    }
}
