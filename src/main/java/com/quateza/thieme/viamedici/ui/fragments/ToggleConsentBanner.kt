package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.utils.Utils

internal class ToggleConsentBanner(val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        // The SDK property is set lazily; treat a not yet initialized one as absent
        val sdk = try {
            fragment.otPublishersHeadlessSDK
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        // With no SDK yet, a new one is created and stored, so later invocations show its banner.
        sdk?.showBannerUI(fragment.requireActivity())
            ?: run {
                fragment.otPublishersHeadlessSDK =
                    Utils.initOtSdk(fragment.requireActivity(), true)
            }
    }
}
