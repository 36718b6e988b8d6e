package com.sydarel.multifirebase

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent

/**
 * Wrapper for FirebaseAnalytics.
 *                                 <br/>It is used to initialize the unique user identifiers.<br/>
 *                                 Crashlytics custom keys are also set automatically as for Analytics user properties.
 */
class AnalyticsManager {

    /**
     * Sets the subscriber identifier and custom keys.
     * <br/><u>Note:</u><ul> <li/>Crashlytics user unique identifier and custom keys are also automatically set.</ul>
     */
    fun setSubId(subId: String, phone: String?=null, email: String?=null, subIdPropertyName: String?=null) {
        //analytics
        Analytics.setUserId(subId)
        // The Analytics user property is written only when a property name is given, while the
        // Crashlytics key sub_id below is always written.
        subIdPropertyName?.let { setUserProperty(subIdPropertyName, subId) }
        //crash
        Crashlytics.setUserId(subId)
        Crashlytics.setCustomKey("sub_id", subId)
        // A null phone or email writes no key, so a value set by an earlier call stays in place.
        phone?.let { Crashlytics.setCustomKey("phone_number", phone) }
        email?.let {Crashlytics.setCustomKey("email",email)}
    }

    /**
     * Must define as many user properties as there are filters to be analyzed
     * <br/>(set in Firebase / properties dashboard <br/>or via api in debugging: <code> Analytics.setUserProperty("sub_id", subId)</code>).
     */
    private fun setUserProperty(name: String, value: String){
        Analytics.setUserProperty(name, value)
    }

    /**
     * Counts by contentType (i.e. map, screens, videos).
     */
    fun countContent(contentType: String){
        Analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
            param(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        }
    }

    /**
     * Counts by contentType and specific content id.
     */
    fun countContent(contentType: String, itemId: String){
        // Uses the same SELECT_CONTENT event as the single-argument overload, so both count under
        // one event and ITEM_ID splits them further.
        Analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
            param(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
            param(FirebaseAnalytics.Param.ITEM_ID, itemId)
        }
    }

    /**
     * Counts by screen name.
     */
    fun countContentScreen(screen: String){
        Analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, screen)
            // Every screen logged here gets the same SCREEN_CLASS, so screens differ only by
            // SCREEN_NAME.
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "ContentScreen")
        }
    }

    /**
     * Counts by character type and level.
     */
    fun countGameEventLevel(character: String, level: Long){
        Analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP) {
            param("character", character)
            // level is passed as a Long, so it is sent as a numeric parameter rather than text.
            param("level", level)
        }
    }

    /**
     * Counts by achievement.
     */
    fun countGameEventAchievement(achievement: String){
        Analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT) {
            param("achievement_id", achievement)
        }
    }

    /**
     * Adds to Credit.
     */
    fun countGameEventCreditUp(currency: String, value: Long){
        Analytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY) {
            param("virtual_currency_name", currency)
            param("value", value)
        }
    }

    /** Subtracts from Credit.
     */
    fun countGameEventCreditDown(currency: String, value: Long, reason: String){
        Analytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY) {
            param("virtual_currency_name", currency)
            param("value", value)
            // The spending reason is sent in the item_name parameter.
            param("item_name", reason)
        }
    }
}
