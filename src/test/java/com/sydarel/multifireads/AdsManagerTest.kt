/*
 * Exercises the ads manager obtained from Bridge against a Robolectric activity whose content is a
 * single RelativeLayout. The checks cover starting, consent, loading and replacing banners, the
 * RDP flag, pause and resume, and the rules that read IAB TCF strings from the default shared
 * preferences. Before each test the static initiated flag is cleared by reflection and the consent
 * information is reset, so every start runs from scratch. Network extras on the banner's last
 * request show which choice was applied.
 */
package com.sydarel.multifireads

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.sydarel.animationtester.Bridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and parent.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val parent = RelativeLayout(activity).also { activity.setContentView(it) }
    private val prefs = activity.getPreferences(Context.MODE_PRIVATE)
    private val tcf = PreferenceManager.getDefaultSharedPreferences(activity)
    /**
     * The string is 755 characters long and only its last position is 1, so among the vendor bits
     * only vendor 755 is set.
     */
    private val vendor755 = "0".repeat(754) + "1"

    @Before
    fun sdkNotStartedAndNoConsentServerAnswer() {
        // initiated is a top-level field, so it lives as a static on ToolsKt; clearing it makes
        // startAds do its full start again.
        Class.forName("com.sydarel.multifireads.ToolsKt").getDeclaredField("initiated")
            .apply { isAccessible = true }.setBoolean(null, false)
        UserMessagingPlatform.getConsentInformation(activity).apply { reset(); setUpdateOutcome(ConsentStatus.NOT_REQUIRED, false) }
    }

    private fun started(config: AdsConfig, manager: AdsManager = Bridge().getAdsManager()): AdsManager {
        // The start callback must not run synchronously. It must run exactly once, and only after
        // the main looper has been idled.
        var calls = 0
        manager.startAds(activity, activity, config) { calls++ }
        assertEquals(0, calls)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, calls)
        return manager
    }

    /**
     * Loads a banner with a device list and expects it to be the parent's only child. It returns
     * the AdMob extras that this request carried.
     */
    private fun load(manager: AdsManager): Bundle {
        manager.loadBannerAd(activity, parent, "unit-1", listOf("device")) {}
        assertEquals(1, parent.childCount)
        return (parent.getChildAt(0) as AdView).lastRequest!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!
    }

    @Test
    fun withoutConsentStartsLoadsReplacesPausesAndUnloadsTheBanner() {
        val manager = Bridge().getAdsManager()
        var banner: BannerAds? = BannerAds()
        // Loading before startAds hands null to the callback, which clears the non-null initial
        // value.
        manager.loadBannerAd(activity, parent, "unit-1", null) { banner = it }
        assertNull(banner)
        var updated = false
        manager.updateConsent(activity) { updated = true }
        assertTrue(updated)

        started(AdsConfig(false, false, true, false), manager)
        assertEquals("GDPR consent: [NOT_USING_CONSENT] CCPA consent: [RDP flag active = false] IDFA consent: [ATT status = NOT_USED]",
            manager.legalStatus())
        val extras = load(manager)
        // An empty extras bundle means the request carried neither npa nor rdp.
        assertEquals(setOf<String>(), extras.keySet())
        assertEquals(listOf("device"), MobileAds.requestConfiguration!!.testDeviceIds)
        val first = parent.getChildAt(0) as AdView
        assertEquals("unit-1", first.adUnitId)

        manager.activateRDP()
        // activateRDP writes gad_rdp = 1 into the activity's private preferences.
        assertEquals(1, prefs.getInt("gad_rdp", 0))
        manager.loadTestBannerAd(activity, parent, null) { banner = it }
        val second = parent.getChildAt(0) as AdView
        // Loading again replaces the banner: there is still one child, the old view is destroyed,
        // and the new request carries rdp = 1.
        assertEquals(listOf(1, ADUNIT_BANNER_TEST), listOf(parent.childCount, second.adUnitId))
        assertTrue(first.isDestroyed)
        assertEquals(1, second.lastRequest!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getInt("rdp"))
        manager.deactivateRDP()
        assertFalse(manager.getRDP())

        manager.pauseAds()
        assertTrue(second.isPaused)
        manager.resumeAds()
        assertFalse(second.isPaused)
        updated = false
        manager.updateConsent(activity) { updated = true }
        assertTrue(updated)
        // Unloading removes the banner view from the parent.
        manager.unloadBannerAd {}
        assertEquals(0, parent.childCount)
    }

    @Test
    fun withConsentTheFormShowsWhenRequiredAndTcfStringsDecideTheAds() {
        val notRequired = started(AdsConfig(true, false, true, false))
        assertEquals("NOT_REQUIRED positive=true all_denied=false", notRequired.getConsentStatus())

        UserMessagingPlatform.getConsentInformation(activity).setUpdateOutcome(ConsentStatus.REQUIRED, true)
        val manager = started(AdsConfig(true, false, true, false))
        // When consent is required the form runs and the status becomes OBTAINED. With every
        // choice denied, loading a banner throws.
        assertEquals("OBTAINED positive=false all_denied=true", manager.getConsentStatus())
        assertThrows(IllegalStateException::class.java) { load(manager) }

        tcf.edit().putString("IABTCF_PurposeConsents", "1111111111").putString("IABTCF_VendorConsents", vendor755).commit()
        assertFalse(load(manager).containsKey("npa"))
        // Purposes 1 and 2 are consented and purposes 7, 9 and 10 have legitimate interest, from
        // positions 7, 9 and 10 of "0000001011". Ads may show, but only without personalisation,
        // so npa is "1".
        tcf.edit().putString("IABTCF_PurposeConsents", "1100000000").putString("IABTCF_PurposeLegitimateInterests", "0000001011")
            .putString("IABTCF_VendorLegitimateInterests", vendor755).commit()
        assertEquals("1", load(manager).getString("npa"))

        assertFalse(manager.appliesGDPR())
        // gdprApplies is read from the default preferences; while the key is absent, the answer is
        // false.
        tcf.edit().putInt("IABTCF_gdprApplies", 1).commit()
        assertTrue(manager.appliesGDPR())
        // Offline, the form still shows but its reload fails, and a consent start fails its info update
        UserMessagingPlatform.getConsentInformation(activity).setUpdateOutcome(ConsentStatus.REQUIRED, true, offline = true)
        var updated = false
        manager.updateConsent(activity) { updated = true }
        assertTrue(updated)
        assertTrue(manager.getConsentStatus().startsWith("OBTAINED"))
        updated = false
        started(AdsConfig(true, false, true, false)).updateConsent(activity) { updated = true }
        assertTrue(updated)
    }

    @Test
    fun tcfRulesWeighConsentAndLegitimateInterestPerPurposeForVendor755() {
        // Positions are 1-based, and a position past the end of the string counts as not set.
        assertEquals(listOf(false, true, false), (1..3).map { hasAttribute("01", it) })
        // An empty purpose list is satisfied trivially.
        assertTrue(hasConsentFor(listOf(), "", true))
        assertFalse(hasConsentFor(listOf(1, 2), "10", true))
        assertTrue(hasConsentOrLegitimateInterestFor(listOf(1, 2), "10", "01", true, true))
        // With both trailing flags false, set bits alone are not enough. With the first flag true
        // but the consent bit clear, it still fails.
        assertFalse(hasConsentOrLegitimateInterestFor(listOf(2), "01", "01", false, false))
        assertFalse(hasConsentOrLegitimateInterestFor(listOf(2), "00", "01", true, false))

        val all = RelevantPrefs("1111111111", vendor755, "", "")
        assertTrue(evalIfCanShowAds(all) && evalIfCanShowPersonalizedAds(all))
        val byInterest = RelevantPrefs("1100000000", vendor755, vendor755, "0000001011")
        assertTrue(evalIfCanShowAds(byInterest))
        assertFalse(evalIfCanShowPersonalizedAds(byInterest))
        // A 754-character vendor string has no position 755, so neither check passes.
        val noVendor = RelevantPrefs("1111111111", "1".repeat(754), "", "")
        assertFalse(evalIfCanShowAds(noVendor) || evalIfCanShowPersonalizedAds(noVendor))
        assertFalse(evalIfCanShowAds(RelevantPrefs()))
    }
}
