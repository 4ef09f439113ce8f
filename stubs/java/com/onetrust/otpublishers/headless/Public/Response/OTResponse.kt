// Stand-in for the OneTrust consent SDK's response (the SDK is not served here).
package com.onetrust.otpublishers.headless.Public.Response

class OTResponse(val responseType: String, val responseCode: Int, val responseMessage: String) {
    override fun toString() = "OTResponse($responseType, $responseCode, $responseMessage)"
}
