/*
 * Keeps a view binding only between onCreateView and onDestroyView, and makes the button start an
 * ACTION_VIEW intent built from a URL string resource.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.databinding.FragmentMoreViaMediciContentBinding

/**
 * Destination navigation_more_via_medici_content: tells about the content of the web version and
 * opens it in the browser.
 */
class MoreViaMediciContentFragment : Fragment() {

    private var _binding: FragmentMoreViaMediciContentBinding? = null
    /**
     * Non-null accessor that throws a NullPointerException when read before onCreateView or after
     * onDestroyView, while _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMoreViaMediciContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonToDesktopVersion.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_desktop_version))))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because the fragment can outlive its views, for example on the back stack, and
        // holding the binding would keep the old view tree.
        _binding = null
    }
}
