/*
 * Runs the Google User Messaging Platform consent flow for one activity and classifies the outcome
 * for ad loading. askForConsent calls startConsent, which refreshes the consent info and, when a
 * form is available, calls loadForm to cache that form. The outcome then decides whether
 * updateConsent shows the form. The cached ConsentInformation, the ConsentForm and the activity
 * set in startConsent are shared state read by the status queries. Those queries combine the SDK
 * consent status with IABTCF_ values read from default shared preferences.
 */
package com.sydarel.multifireads

import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import com.sydarel.tools.Logger
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class UserConsent {
    /**
     * Set by startConsent. While it is null, consentType reports -1 and every status query falls
     * to its else branch.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Filled only by the success callback in loadForm. updateConsent reloads it after each show,
     * so the next call has a fresh form.
     */
    private var consentForm:ConsentForm? = null

    private lateinit var activity: AppCompatActivity
    val logger = Logger("AdsUserConsent")

    /**
     * Must run before isGDPR or getRelevantPrefs, which need activity to be set.
     */
    private fun startConsent(controller: AppCompatActivity, underage: Boolean = false, closure: (Boolean, String) -> Unit) {
        activity = controller
        val params = ConsentRequestParameters.Builder().
            setTagForUnderAgeOfConsent(underage).build()

        // The local shadows the field, so the callbacks below use the same instance that is stored
        // on the next line.
        val consentInformation = UserMessagingPlatform.getConsentInformation(controller)
        this.consentInformation = consentInformation

       consentInformation?.requestConsentInfoUpdate(
            controller,
            params,
            { if (consentInformation.isConsentFormAvailable) {
                loadForm(controller, closure);
            } else {
                // Reported as ok=false, so askForConsent forwards this label unchanged instead of
                // evaluating the consent status.
                closure(false, "no consent request needed")
            } },
            { error ->
                closure(false, "ERROR unable to get consent info " + error)
            })
    }

    private fun loadForm(controller: AppCompatActivity, closure: (Boolean, String) -> Unit) {
        UserMessagingPlatform.loadConsentForm(
            controller,
            {
                consentForm = it
                closure(true, "consent form loaded")
            },
            { error ->
                closure(false, "ERROR unable to load consent form " + error)
            })
    }

    fun askForConsent(controller: AppCompatActivity,
                      underage: Boolean = false,
                      adsAreNeeded:Boolean = false,
                      closure: (String) -> Unit) {

        startConsent(controller, underage) { ok, label ->
            if (ok) {
                // REQUIRED means the form is shown before any status is reported.
                if (consentType() == ConsentInformation.ConsentStatus.REQUIRED) {
                    updateConsent(controller, closure)
                } else if (deniedAds() && !underage && adsAreNeeded) {
                    logger.info("RESET consent")
                    consentInformation?.reset()
                    updateConsent(controller, closure)
                } else {
                    closure("consent is solved with status: " + consentStatus())
                }
            } else {
                closure(label)
            }
        }
    }

    fun updateConsent(controller: AppCompatActivity,
                      closure: (String) -> Unit) {
        consentForm?.show(controller){
            // Runs when the form is dismissed. The caller is told the request ended, whatever the
            // reload outcome.
            loadForm(controller) { ok, label ->
                logger.info("reload form with outcome: " + label)
                closure("consent request ended")
            }
        } ?: closure("ERROR WEIRD: the form should be loaded")
    }

    /**
     * -1 stands for missing consent info and matches none of the ConsentStatus constants.
     */
    private fun consentType(): Int = consentInformation?.consentStatus ?: -1

    private fun consentDescription(): String {
        return when (consentType()) {
            ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
            ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
            ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
            else -> "ERROR"
        }

    }

    /**
     * UNKNOWN, NOT_REQUIRED and -1 all count as not denied.
     */
    fun deniedAds(): Boolean {
        return when (consentType()) {
            ConsentInformation.ConsentStatus.REQUIRED -> true;
            ConsentInformation.ConsentStatus.OBTAINED -> !(canShowAds())
            else -> false // for everything else we allow to load them
        }
    }

    fun allowPersonalizedAds(): Boolean {
        return when (consentType()) {
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> true
            ConsentInformation.ConsentStatus.OBTAINED -> canShowPersonalizedAds()
            else -> false // for everything else we go non-personalized
        }
    }

    /**
     * For example, OBTAINED with all preference checks passing gives "OBTAINED positive=true
     * all_denied=false".
     */
    fun consentStatus(): String {
        return consentDescription() + " positive=" + allowPersonalizedAds() + " all_denied=" + deniedAds()
    }

    fun isGDPR(): Boolean {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        // A missing key defaults to 0, so it reads as not GDPR.
        return sharedPref.getInt("IABTCF_gdprApplies", 0) == 1
    }

    private fun getRelevantPrefs(): RelevantPrefs {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        // Missing keys become empty strings, on which every bit check fails, so both evaluations
        // then return false.
        val conf = sharedPref.getString("IABTCF_PurposeConsents", "") ?: ""
        val vend = sharedPref.getString("IABTCF_VendorConsents", "") ?: ""
        val vli = sharedPref.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val pli = sharedPref.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

        return RelevantPrefs(conf, vend, vli, pli)
    }

    /**
     * Both re-read preferences on every call, so they reflect whatever the form last wrote.
     */
    private fun canShowAds():Boolean = evalIfCanShowAds(getRelevantPrefs())

    private fun canShowPersonalizedAds():Boolean = evalIfCanShowPersonalizedAds(getRelevantPrefs())

}
