// Stand-in for Google's User Messaging Platform (not served here). There is no consent server: an
// info update succeeds with status NOT_REQUIRED and no form, unless a test's own call to
// setUpdateOutcome set another status and a form, or set it offline, when info updates and form
// loads fail; a shown form is dismissed at once and leaves the status OBTAINED; reset() returns
// the status to UNKNOWN.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.util.Log

object UserMessagingPlatform {
    private val information = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information

    @JvmStatic
    fun loadConsentForm(context: Context, onLoaded: OnConsentFormLoadSuccessListener, onFailed: OnConsentFormLoadFailureListener) {
        if (information.offline) onFailed.onConsentFormLoadFailure(FormError(2, "No network"))
        else if (information.isConsentFormAvailable) onLoaded.onConsentFormLoadSuccess(ConsentForm(information))
        else onFailed.onConsentFormLoadFailure(FormError(3, "No available form"))
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(error: FormError)
    }
}

class ConsentInformation internal constructor() {
    var consentStatus = ConsentStatus.UNKNOWN
        private set
    var isConsentFormAvailable = false
        private set
    private var updateStatus = ConsentStatus.NOT_REQUIRED
    private var updateForm = false

    internal var offline = false

    /** For tests: the status and form availability that the next info updates give, or no network. */
    fun setUpdateOutcome(status: Int, formAvailable: Boolean, offline: Boolean = false) {
        updateStatus = status
        updateForm = formAvailable
        this.offline = offline
    }

    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters,
                                 onSuccess: OnConsentInfoUpdateSuccessListener,
                                 onFailure: OnConsentInfoUpdateFailureListener) {
        if (offline) return onFailure.onConsentInfoUpdateFailure(FormError(2, "No network"))
        consentStatus = updateStatus
        isConsentFormAvailable = updateForm
        Log.i("ConsentInformation", "info update: status $consentStatus, form $isConsentFormAvailable, underage ${params.isTagForUnderAgeOfConsent}")
        onSuccess.onConsentInfoUpdateSuccess()
    }

    fun reset() {
        consentStatus = ConsentStatus.UNKNOWN
    }

    internal fun obtained() {
        consentStatus = ConsentStatus.OBTAINED
        // Later info updates also report OBTAINED, like stored consent, and reset() does not clear
        // this.
        updateStatus = ConsentStatus.OBTAINED
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var underAge = false

        fun setTagForUnderAgeOfConsent(underAge: Boolean) = apply { this.underAge = underAge }
        fun build() = ConsentRequestParameters(underAge)
    }
}

class ConsentForm internal constructor(private val information: ConsentInformation) {
    /**
     * Nothing is shown here, because the form counts as dismissed at once with consent OBTAINED,
     * while the real form waits for the user.
     */
    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener) {
        Log.i("ConsentForm", "shown and dismissed")
        information.obtained()
        onDismissed.onConsentFormDismissed(null)
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}

class FormError(val errorCode: Int, val message: String)
