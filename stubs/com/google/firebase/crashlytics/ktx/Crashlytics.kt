// Stand-in for the Firebase Crashlytics Kotlin extensions (not served here): one process-wide
// FirebaseCrashlytics and the setCustomKeys builder.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics
    get() = instance

fun FirebaseCrashlytics.setCustomKeys(init: KeyValueBuilder.() -> Unit) = KeyValueBuilder(this).init()

class KeyValueBuilder(private val crashlytics: FirebaseCrashlytics) {
    // The real builder also takes non-String values.
    fun key(key: String, value: String) = crashlytics.setCustomKey(key, value)
}
