/*
 * Hands out logging, analytics and ads managers, building a new instance on each call.
 */
package com.sydarel.animationtester

import com.sydarel.multifireads.AdsManager
import com.sydarel.multifirebase.AnalyticsManager
import com.sydarel.multifirebase.LoggingManager

class Bridge {
    /**
     * The string is passed unchanged to LoggingManager.
     */
    fun getLoggingManager(context:String):LoggingManager {
        return LoggingManager(context)
    }
    fun getAnalyticsManager():AnalyticsManager {
        return AnalyticsManager()
    }
    fun getAdsManager():AdsManager {
        return AdsManager()
    }
}
