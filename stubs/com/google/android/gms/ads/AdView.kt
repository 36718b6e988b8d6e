// Stand-in for the Google Mobile Ads banner view (not served here). No ad is fetched: the view is a
// plain grey box of its AdSize, it keeps its unit id and last request, tells its AdListener that
// the ad loaded, and pause, resume and destroy only mark it.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var lastRequest: AdRequest? = null
        private set
    var isPaused = false
        private set
    var isDestroyed = false
        private set
    private var size: AdSize? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun setAdSize(adSize: AdSize) {
        size = adSize
        requestLayout()
    }

    fun loadAd(request: AdRequest) {
        Log.i("AdView", "loadAd $adUnitId")
        lastRequest = request
        // This always reports success, posted to the main looper, while the real view fetches an
        // ad and may call onAdFailedToLoad.
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }

    fun pause() { isPaused = true }
    fun resume() { isPaused = false }
    fun destroy() { isDestroyed = true }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val adSize = size ?: return setMeasuredDimension(0, 0)
        setMeasuredDimension((adSize.width * density).toInt(), (adSize.height * density).toInt())
    }
}

/** Width and height in dp; an anchored adaptive banner is the given width and 50 dp high. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdImpression() {}
}

class LoadAdError(val code: Int, val message: String)
