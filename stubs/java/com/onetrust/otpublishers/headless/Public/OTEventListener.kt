// Stand-in for the OneTrust consent SDK's event listener (the SDK is not served here), declaring
// the callbacks the app overrides. The stand-in SDK calls the banner and preference center ones.
package com.onetrust.otpublishers.headless.Public

abstract class OTEventListener {
    abstract fun allSDKViewsDismissed(interactionType: String)
    abstract fun onBannerClickedAcceptAll()
    abstract fun onBannerClickedRejectAll()
    abstract fun onHideBanner()
    abstract fun onHidePreferenceCenter()
    abstract fun onHideVendorList()
    abstract fun onPreferenceCenterAcceptAll()
    abstract fun onPreferenceCenterRejectAll()
    abstract fun onPreferenceCenterConfirmChoices()
    abstract fun onPreferenceCenterPurposeConsentChanged(purposeId: String, consentStatus: Int)
    abstract fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String, legitInterestStatus: Int)
    abstract fun onShowBanner()
    abstract fun onShowPreferenceCenter()
    abstract fun onShowVendorList()
    abstract fun onVendorConfirmChoices()
    abstract fun onVendorListVendorConsentChanged(vendorId: String, consentStatus: Int)
    abstract fun onVendorListVendorLegitimateInterestChanged(vendorId: String, legitInterestStatus: Int)
}
