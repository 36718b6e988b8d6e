// Stand-in for the Firebase Crashlytics SDK (not served here). There is no Firebase service: it
// keeps the user id, custom keys, log lines and recorded exceptions (each with the keys it was
// recorded under) so they can be read back, and writes each call to logcat.
package com.google.firebase.crashlytics

import android.util.Log
import java.util.Collections

class FirebaseCrashlytics internal constructor() {
    var user: String? = null
        private set
    val keys: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())
    val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val reports: MutableList<Pair<Throwable, Map<String, String>>> = Collections.synchronizedList(mutableListOf())

    fun setUserId(id: String) {
        Log.i(TAG, "setUserId $id")
        user = id
    }

    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "setCustomKey $key = $value")
        keys[key] = value
    }

    fun log(msg: String) {
        Log.i(TAG, "log $msg")
        logs.add(msg)
    }

    fun recordException(throwable: Throwable) {
        Log.i(TAG, "recordException $throwable")
        // This snapshots the current keys, and nothing is uploaded, unlike real Crashlytics.
        reports.add(throwable to keys.toMap())
    }

    private companion object {
        const val TAG = "FirebaseCrashlytics"
    }
}
