// Stand-in for the Firebase Analytics SDK (not served here). There is no Firebase service: it keeps
// the user id, user properties and events it is given so they can be read back, and writes each
// call to logcat.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log
import java.util.Collections

class FirebaseAnalytics internal constructor() {
    var user: String? = null
        private set
    val userProperties: MutableMap<String, String?> = Collections.synchronizedMap(mutableMapOf())
    val events: MutableList<Pair<String, Bundle?>> = Collections.synchronizedList(mutableListOf())

    fun setUserId(id: String?) {
        Log.i(TAG, "setUserId $id")
        user = id
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "setUserProperty $name = $value")
        userProperties[name] = value
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "logEvent $name $params")
        // Events are kept only in memory and never sent, unlike the real SDK.
        events.add(name to params)
    }

    object Event {
        const val SELECT_CONTENT = "select_content"
        const val SCREEN_VIEW = "screen_view"
        const val LEVEL_UP = "level_up"
        const val UNLOCK_ACHIEVEMENT = "unlock_achievement"
        const val EARN_VIRTUAL_CURRENCY = "earn_virtual_currency"
        const val SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency"
    }

    object Param {
        const val CONTENT_TYPE = "content_type"
        const val ITEM_ID = "item_id"
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    private companion object {
        const val TAG = "FirebaseAnalytics"
    }
}
