/*
 * Coordinates ad startup, user consent and a single banner for one activity. startAds takes one of
 * two paths. When requestConsent or customIDFA is set, a UserConsent request runs first and its
 * outcome callback then enters the basic path. Otherwise the basic path runs directly, calling
 * startSDK and then checkIDFAConsent before the caller's closure. The consent manager exists only
 * on the consent path, and the status queries fall back to defaults when it is null. Banner
 * loading stops early when adsAreInitiated reports false, and it reuses one BannerAds instance
 * until unloadBannerAd drops it.
 */
package com.sydarel.multifireads

import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.sydarel.tools.Logger

/**
 * AdsManager
 *
 * Handles initializing AdMob, requesting user consent when needed and displaying Banner ads
 *
 */
class AdsManager {

    /**
     * Null until startAds takes the consent path. Whether it exists is what updateConsent,
     * getConsentStatus, deniedAds, getNPA and appliesGDPR check.
     */
    private var consentManager : UserConsent?         = null
    /**
     * Created on demand by loadBannerAd and set back to null by unloadBannerAd, so one wrapper is
     * reused across reloads.
     */
    private var banner         : BannerAds?           = null
    private val logger         : Logger               = Logger("AdsManager")
    /**
     * Set only by startAds. getRDP, activateRDP, deactivateRDP and legalStatus read it, so they
     * must not run before startAds.
     */
    private lateinit var activity   : AppCompatActivity

    fun startAds(activity: AppCompatActivity,
                 controller: AppCompatActivity?,
                 config: AdsConfig,
                 closure: () -> Unit) {

        this.activity = activity
        // Either flag selects the consent flow, e.g. requestConsent false with customIDFA true
        // still asks for consent.
        val userConsent = (config.requestConsent || config.customIDFA)
        if (userConsent && controller == null) logger.fatal("To start Ads requesting consent you have to provide an interface controller")

        if (userConsent) {
            // The consent path dereferences controller with !!, so the controller must be non-null
            // whenever userConsent is true.
            this.startAdsWithConsent(activity, controller!!, config.underage, config.adsAreNeeded) {
                logger.warning("AdMob started with consent form and with " + this.legalStatus())
                closure()
            }
        } else {
            this.startAdsBasic(activity) {
                logger.warning("AdMob started with " + this.legalStatus())
                closure()
            }
        }
    }

    /**
     * Shared tail of both startup paths: the caller's closure runs only after startSDK's callback
     * and checkIDFAConsent.
     */
    private fun startAdsBasic(activity: AppCompatActivity, closure: () -> Unit) =
        startSDK(activity) {
            checkIDFAConsent()
            closure()
        }

    /**
     * One-line diagnostic built from the three consent sources, written into the startup log
     * messages.
     */
    fun legalStatus() = "GDPR consent: [${this.getConsentStatus()}] CCPA consent: [RDP flag active = ${this.getRDP()}] IDFA consent: [ATT status = ${getATTStatus()}]"

    private fun startAdsWithConsent(activity: AppCompatActivity,
                                    controller: AppCompatActivity,
                                    underage: Boolean = false,
                                    adsAreNeeded: Boolean = false,
                                    closure: () -> Unit) {
        consentManager = UserConsent()
        // The outcome is only logged: startup goes on through startAdsBasic whatever the user
        // chose.
        consentManager!!.askForConsent(controller, underage, adsAreNeeded) { consentOutcome ->
            logger.warning("AdMob consent request ended: $consentOutcome")
            this@AdsManager.startAdsBasic(activity, closure)
        }
    }

    fun updateConsent(controller: AppCompatActivity, closure: () -> Unit) {
        // Every branch in this method hands control back through closure, including this early
        // return.
        if (!adsAreInitiated()) {
            logger.fault("Ads not started yet!!!")
            closure()
            return
        }
        // Only possible when startAds went through the consent path.
        if (consentManager != null)
            consentManager!!.updateConsent(controller) { consentOutcome ->
                logger.warning("AdMob consent update ended: $consentOutcome")
                closure()
            }
        else {
            logger.fault("Consent not used from start, so cannot be updated")
            closure()
        }
    }

    fun getConsentStatus(): String {
        if (consentManager != null)
            return consentManager!!.consentStatus()
        // Marker that legalStatus shows when no consent flow ran.
        return "NOT_USING_CONSENT"
    }

    fun deniedAds(): Boolean {
        if (consentManager != null)
            return consentManager!!.deniedAds()
        return false
    }

    /**
     * Non-personalized flag for BannerAds. It is true only when a consent manager exists and
     * disallows personalized ads, and false without a consent flow.
     */
    private fun getNPA(): Boolean {
        if (consentManager != null)
            return ! consentManager!!.allowPersonalizedAds()
        return false
    }

    fun appliesGDPR(): Boolean {
        if (consentManager != null)
            return consentManager!!.isGDPR()
        return false
    }

    fun getRDP(): Boolean {
        return isRDPActive(activity)
    }

    fun activateRDP() = setRDP(activity)

    fun deactivateRDP() = unsetRDP(activity)

    fun loadBannerAd(controller: AppCompatActivity,
                     parentView: RelativeLayout,
                     adUnitBannerId: String,
                     testDevices: List<String>?,
                     closure: (BannerAds?) -> Unit) {
        if (!adsAreInitiated()) {
            logger.fault("Ads not started yet!!!")
            closure(null)
            return
        }
        // Total denial throws instead of calling closure, so callers must check deniedAds first or
        // catch IllegalStateException.
        if (deniedAds()) {
            throw IllegalStateException("Do not load banner ad because of total denial of consent: ${this.getConsentStatus()}")
        }
        if (banner == null)
            banner = BannerAds()
        // NPA and RDP are read at load time, so later consent or RDP changes apply from the next
        // load.
        banner?.loadAd(controller, parentView, adUnitBannerId, testDevices, this.getNPA(), this.getRDP()) {
            closure(banner)
        }
    }

    fun loadTestBannerAd(controller: AppCompatActivity,
                         parentView: RelativeLayout,
                         testDevices: List<String>?,
                         closure: (BannerAds?) -> Unit)
            = this.loadBannerAd(controller, parentView, ADUNIT_BANNER_TEST, testDevices, closure)

    /**
     * With no banner this does nothing and closure is not called. Otherwise the view is released
     * and the next loadBannerAd creates a fresh BannerAds.
     */
    fun unloadBannerAd(closure: () -> Unit) {
        banner?.releaseAd(closure)
        banner = null
    }

    fun getBannerTestUnitId(): String {
        return ADUNIT_BANNER_TEST
    }

    /**
     * Forwards lifecycle events to the banner and does nothing when none exists.
     */
    fun pauseAds() {
        banner?.pauseAd()
    }

    fun resumeAds() {
        banner?.resumeAd()
    }

}
