/*
 * Starts the Mobile Ads SDK, records when its initialization completes, and keeps an on/off flag
 * in activity preferences. The initialize callback in startSDK sets the shared initiated flag,
 * which adsAreInitiated reads, before it runs the caller's closure.
 */
@file:JvmName("ToolsKt")

package com.sydarel.multifireads

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import com.sydarel.tools.Logger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus

fun startSDK(activity: AppCompatActivity, closure: () -> Unit) {
    val logger = Logger("Ads")

    val application = activity.applicationContext
    val ai = application.packageManager
        .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
    // Read only for the log line below.
    val admobId = ai.metaData.getString("com.google.android.gms.ads.APPLICATION_ID")


    MobileAds.initialize(activity) {
        initiated = true

        val status = it.adapterStatusMap["com.google.android.gms.ads.MobileAds"]
        // Falls back to NOT_READY when the map has no entry for that key.
        var state = AdapterStatus.State.NOT_READY
        if (status != null) {
            state = status.initializationState
        }
        logger.info("AdMob MobileAds initialized with id: $admobId and status: $state")

        closure()
    }
}

/**
 * False until the initialize callback runs, and nothing here resets it.
 */
private var initiated = false
fun adsAreInitiated() = initiated

fun isRDPActive(activity: AppCompatActivity): Boolean {
    // getPreferences is scoped to the activity class, so the flag is only seen through the same
    // activity type, and it reads as 0 when unset.
    val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getInt("gad_rdp", 0) == 1
}

fun setRDP(activity: AppCompatActivity) {
    val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putInt("gad_rdp", 1)
        commit()
    }
}

fun unsetRDP(activity: AppCompatActivity) {
    val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putInt("gad_rdp", 0)
        commit()
    }
}

fun checkIDFAConsent() {

}

fun usingATT(): Boolean = false

fun getATTStatus(): String = "NOT_USED"
