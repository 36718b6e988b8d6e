/*
 * Wraps one anchored adaptive AdMob banner placed inside a RelativeLayout. loadAd releases any
 * previous view, sizes a new AdView from the container width and attaches it. It then sets a
 * logging listener, optionally registers test devices, and sends a request whose AdMob extras
 * carry the npa and rdp flags. The loaded flag records that a view is attached, so _releaseAd
 * removes and destroys it only once. pauseAd and resumeAd act on the current view and need loadAd
 * to have run first.
 */
package com.sydarel.multifireads

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.sydarel.tools.Logger
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

class BannerAds {

    /**
     * Reassigned by each loadAd. Reading it before the first load throws, since it is lateinit.
     */
    private lateinit var bannerAd     : AdView
    private val logger                : Logger = Logger("BannerAds")
    /**
     * True from the end of loadAd until _releaseAd. It marks that bannerAd is attached, not that
     * the ad request succeeded.
     */
    private var loaded                : Boolean = false
    var adUnitBannerId                : String = ADUNIT_BANNER_TEST

    private fun getAdSize(controller: AppCompatActivity, adViewContainer: RelativeLayout): AdSize {

        //Determine the container width to use for the ad width.
        val display: DisplayMetrics = controller.resources.displayMetrics
        // Width in pixels, which is 0 before the container has been laid out.
        var adWidthPixels = adViewContainer.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) adWidthPixels = display.widthPixels.toFloat()
        // Converts pixels to dp, the unit the adaptive size call takes, e.g. 1080 px at density
        // 2.75 gives 392.7, truncated to 392.
        val adWidth = (adWidthPixels / display.density).toInt()
        logger.info("Banner parent view width = $adWidth")

        // The SDK picks the banner height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                controller,
                adWidth
            )
    }

    fun loadAd(controller: AppCompatActivity,
               parentView: RelativeLayout,
               adUnitBannerId: String,
               testDevices: List<String>?,
               npa: Boolean,
               rdp: Boolean,
               closure: () -> Unit) {
        this.adUnitBannerId = adUnitBannerId
        // Runs before the new view is added, so the container holds at most one AdView from this
        // wrapper.
        this._releaseAd()
        // Get an ad size according to orientation:
        val adSize = getAdSize(controller, parentView)

        // Create an ad view:
        bannerAd = AdView(controller)
        bannerAd.adUnitId = adUnitBannerId
        bannerAd.setAdSize(adSize)
        // Add the AdView to the view hierarchy:
        parentView.addView(bannerAd)

        // Only logs and defers to the base class, so load success or failure is never passed back
        // to the caller.
        bannerAd.adListener = object: AdListener() {
            override fun onAdLoaded() {
                logger.info("banner loaded")
                super.onAdLoaded()
            }
            override fun onAdFailedToLoad(adError: LoadAdError) {
                logger.info("banner load fail ${adError.code} ${adError.message}")
                super.onAdFailedToLoad(adError)
            }
            override fun onAdOpened() {
                logger.info("banner open")
                super.onAdOpened()
            }
            override fun onAdClicked() {
                logger.info("banner clicked")
                super.onAdClicked()
            }
            override fun onAdClosed() {
                logger.info("banner closed")
                super.onAdClosed()
            }
            override fun onAdImpression() {
                logger.info("banner had impression")
                super.onAdImpression()
            }
        }

        // Request test ads:
        if (testDevices != null) {
            // MobileAds keeps this configuration process-wide, so these test device IDs also apply
            // to other ad requests.
            val configuration = RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices)
                .build()
            MobileAds.setRequestConfiguration(configuration)
        }

        val extras: Bundle = Bundle()
        // Flags are added only when true. npa goes in as the string "1" and rdp as the int 1.
        if (npa) extras.putString("npa", "1")
        if (rdp) extras.putInt("rdp", 1)
        val request = AdRequest.Builder()
           .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
           .build()

        logger.info("Loading banner ad unit $adUnitBannerId with extras $extras")
        // The request is asynchronous, and its results arrive in the listener above.
        bannerAd.loadAd(request)

        // Set, and closure called, right after the request is issued rather than in onAdLoaded.
        // closure therefore means the view is in place, not that an ad is showing.
        loaded = true
        closure()
    }

    fun pauseAd() = bannerAd.pause()
    fun resumeAd() = bannerAd.resume()

    private fun _releaseAd() {
        if (loaded) {
            (bannerAd.parent as ViewGroup).removeView(bannerAd)
            bannerAd.destroy()
            loaded = false
        }
    }
    fun releaseAd(closure: () -> Unit) {
        this._releaseAd()
        closure()
    }

}
