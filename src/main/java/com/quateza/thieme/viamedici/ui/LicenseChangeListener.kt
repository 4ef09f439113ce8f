/*
 * Re-decides premium access for the open module whenever a new licence price list arrives, and
 * pushes the result into the module's web view. An instance is called with the new list. It acts
 * only when that list is non-null, differs from the string captured at construction, and the
 * activity's module is both assigned and not free.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.utils.Utils

internal class LicenseChangeListener(private val licenseString: String, private val activity: ModuleActivity):
    (String?) -> Unit {
    override operator fun invoke(licensePriceList: String?) {
        if (licensePriceList != null) {
            if (licensePriceList != licenseString) {
                // The module may not be loaded yet
                val moduleInitialized = try {
                    activity.module
                    true
                } catch (e: UninitializedPropertyAccessException) {
                    false
                }
                if(moduleInitialized && !activity.module.free) {
                    val hasLicense = Utils.userHasLicence(activity.module, licensePriceList)
                    activity.binding.content.webViewContent.evaluateJavascript("setJsonUserLicenses({\"premium\": $hasLicense})", null)
                    if(!hasLicense)
                    {
                        activity.binding.content.webViewContent.evaluateJavascript("setJsonData(filterHhcContent(applyPaywallToContent(${activity.module.pageData})))", null)
                    } else {
                        activity.binding.content.webViewContent.evaluateJavascript("setJsonData(filterHhcContent(${activity.module.pageData}))", null)
                    }
                }
            }
        }
    }
}
