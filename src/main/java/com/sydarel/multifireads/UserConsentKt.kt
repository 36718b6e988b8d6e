/*
 * Evaluates TCF-style bit strings, where position n (counting from 1) holds '1' when item n is
 * granted, against fixed purpose lists and vendor position 755. Both eval functions read the
 * vendor bits once and pass them to the two purpose checks. Every purpose in the first list needs
 * consent, and every purpose in the second list needs either consent or legitimate interest.
 */
@file:JvmName("UserConsentKt")

package com.sydarel.multifireads

fun hasAttribute(input: String, index: Int): Boolean {
    // For example, "1011" with index 3 checks input[2] and returns true. Index 5 exceeds the
    // length and returns false, as does any positive index on an empty string.
    return if(input.length >= index)  (input[index - 1] == '1') else false
}

fun hasConsentFor(purposes: List<Int>, purposeConsent: String, hasVendorConsent: Boolean): Boolean {
    var index = 0
    while (index < purposes.size) {
        if (!hasAttribute(purposeConsent, purposes[index])) {
            return false
        }
        ++index
    }

    // With an empty purpose list, only the vendor check remains.
    return hasVendorConsent
}

fun hasConsentOrLegitimateInterestFor(
    purposes: List<Int>,
    purposeConsent: String,
    purposeLI: String,
    hasVendorConsent: Boolean,
    hasVendorLI: Boolean
): Boolean {
    var index = 0
    while (index < purposes.size) {
        if (!(hasAttribute(purposeLI, purposes[index]) && hasVendorLI) &&
            !(hasAttribute(purposeConsent, purposes[index]) && hasVendorConsent)
        ) {
            return false
        }
        ++index
    }
    return true
}

fun evalIfCanShowAds(relevantPrefs: RelevantPrefs): Boolean {
    val hasVendorConsent = hasAttribute(relevantPrefs.vendorConsent, 755)
    val hasVendorLI = hasAttribute(relevantPrefs.vendorLI, 755)

    return hasConsentFor(listOf(1), relevantPrefs.purposeConsent, hasVendorConsent) &&
            hasConsentOrLegitimateInterestFor(
                listOf(2, 7, 9,  10),
                relevantPrefs.purposeConsent,
                relevantPrefs.purposeLI,
                hasVendorConsent,
                hasVendorLI
            )
}

fun evalIfCanShowPersonalizedAds(relevantPrefs: RelevantPrefs): Boolean {
    val hasVendorConsent = hasAttribute(relevantPrefs.vendorConsent, 755)
    val hasVendorLI = hasAttribute(relevantPrefs.vendorLI, 755)

    return hasConsentFor(listOf(1, 3, 4), relevantPrefs.purposeConsent, hasVendorConsent) &&
            hasConsentOrLegitimateInterestFor(
                listOf(2, 7, 9, 10),
                relevantPrefs.purposeConsent,
                relevantPrefs.purposeLI,
                hasVendorConsent,
                hasVendorLI
            )
}
