/*
 * Holds the four consent bit strings read from preferences, each empty by default.
 */
package com.sydarel.multifireads

data class RelevantPrefs(val purposeConsent: String = "", val vendorConsent: String = "", val vendorLI: String = "", val purposeLI: String = "")
