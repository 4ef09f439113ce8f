// Stand-in for the OneTrust consent SDK's start parameters (the SDK is not served here), with
// only the builder calls the app makes.
package com.onetrust.otpublishers.headless.Public.DataModel

class OTSdkParams private constructor(val otCountryCode: String?, val createProfile: String?) {

    class SdkParamsBuilder private constructor() {
        private var otCountryCode: String? = null
        private var createProfile: String? = null

        fun setOTCountryCode(countryCode: String) = apply { otCountryCode = countryCode }

        fun shouldCreateProfile(create: String) = apply { createProfile = create }

        fun build() = OTSdkParams(otCountryCode, createProfile)

        companion object {
            @JvmStatic
            fun newInstance() = SdkParamsBuilder()
        }
    }
}
