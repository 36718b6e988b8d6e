package com.sydarel.multifireads

/**
 * The flags are read once by AdsManager.startAds; later changes to a config do not affect running
 * ads.
 */
data class AdsConfig (
    /** true = [AdsManager] requests user consent (GDPR form) before starting ads */
    val requestConsent   : Boolean,

    /** true = [AdsManager] goes through the consent flow to handle IDFA consent */
    val customIDFA       : Boolean,

    /** Tells the consent request whether ads are needed by the app */
    val adsAreNeeded     : Boolean,

    /** Tells the consent request that the user is underage */
    val underage         : Boolean,
)
