/*
 * Starts the ads library and runs a callback once it is ready; once setup has finished, later
 * calls skip it and run the callback at once.
 */
package com.sydarel.animationtester.android

import androidx.appcompat.app.AppCompatActivity

import com.sydarel.animationtester.Bridge
import com.sydarel.multifireads.AdsConfig
import com.sydarel.multifireads.AdsManager

object Ads {
    var initialized:Boolean = false
    var withConsent:Boolean = false
    lateinit var manager: AdsManager

    fun start(activity: AppCompatActivity, closure:() -> Unit) {
        if (initialized) {
            closure()
            return
        }
        manager = Bridge().getAdsManager()
        // Consent is read from withConsent here, so it must be set before start.
        val config = AdsConfig(withConsent, false, true, false)
        manager.startAds(activity, activity, config) {
            initialized = true
            closure()
        }
    }
}
