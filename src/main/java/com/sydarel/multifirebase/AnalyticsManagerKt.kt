/*
 * Holds the FirebaseAnalytics and FirebaseCrashlytics handles shared across the package and sends
 * log lines and exception events to Crashlytics. logFirebase and dumpFirebase each run on
 * AsyncTask's executor. Each one first tags the Crashlytics custom keys with the log context and
 * severity, then sends, then resets those keys.
 */
@file:JvmName("AnalyticsManagerKt")

package com.sydarel.multifirebase

import android.os.AsyncTask
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase

/**
 * Internal and reassignable, and read at call time by AnalyticsManager and the functions below, so
 * a handle replaced here is used by later calls.
 */
internal var Analytics: FirebaseAnalytics = Firebase.analytics
internal var Crashlytics: FirebaseCrashlytics = Firebase.crashlytics
private val subsystem = "com.google.firebase"

private fun setFirebaseLogKeys(context: String, severityStr: String){
    Crashlytics.setCustomKeys {
        key("log_context", context)
        key("log_severity", severityStr)
    }
}

private fun unsetFirebaseLogKeys(){
    Crashlytics.setCustomKeys {
        key("log_context", "UNKNOWN")
        key("log_severity", "UNKNOWN")
    }
}

internal fun logFirebase(severity: LoggerSeverity, msg: String, context: String){
    AsyncTask.execute {
        setFirebaseLogKeys(context, severity.rawValue)
        Crashlytics.log(msg)
        unsetFirebaseLogKeys()
    }
}
internal fun dumpFirebase(severity: LoggerSeverity, context: String, event: LoggerEvent){
    AsyncTask.execute {
        setFirebaseLogKeys(context, severity.rawValue)
        Crashlytics.log(event.reason)
        val keyStr = "${event.key.stackTrace[0].fileName} ${event.key.stackTrace[0].methodName} line ${event.key.stackTrace[0].lineNumber}"
        Crashlytics.setCustomKeys {
            key("Description", "$context ${severity.rawValue} log event at $keyStr")
            key("Reason", event.reason)
            key("RecoverySuggestion", event.recoverySuggestion)
            key("Context", context)
            key("Severity", severity.rawValue)
        }
        // Recorded after the keys are set so the non-fatal report carries them; the block after it
        // blanks them so later reports do not inherit this event's values.
        Crashlytics.recordException(event.key)
        Crashlytics.setCustomKeys {
            key("Description", "")
            key("Reason", "")
            key("RecoverySuggestion", "")
            key("Context", "")
            key("Severity", "")
        }
        unsetFirebaseLogKeys()
    }
}
