package com.quateza.thieme.viamedici.ui.partial

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quateza.thieme.viamedici.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The layout is inflated at construction and handed to initCallback before any dialog exists, so
 * the callback can bind it early. A sheet the framework re-creates has no context here, hence no
 * layout, and dismisses itself in onCreate.
 */
class MyBottomSheetDialogFragment(
    context: Context?,
    initCallback: (View) -> Unit
): BottomSheetDialogFragment() {
    constructor() : this(null, {})

    companion object {
        private const val TAG = "MyBottomSheetDialogFragment"
    }

    private val rootView: View? = context?.let { LayoutInflater.from(it).inflate(R.layout.content_activity_module_learn_tools, null) }

    init {
        rootView?.let(initCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val rootView = rootView ?: return
        // Detach the view from a previous parent before attaching it to this dialog
        if (rootView.parent != null) {
            (rootView.parent as ViewGroup).removeView(rootView)
        }
        dialog.setContentView(rootView)

        dialog.setOnShowListener {
            // The parent is the sheet container set up by setContentView; forcing it expanded
            // shows the whole layout instead of a peek.
            val behavior = BottomSheetBehavior.from(rootView.parent as View)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

}
