/*
 * Writes log lines to Android Log under the constructor's tag and forwards most severities to
 * Crashlytics. Plain-string calls go to Android Log only, except info, which also calls
 * logFirebase. The event overloads write the reason to Android Log and then hand the whole event
 * to dumpFirebase. The two log methods at the bottom let LoggerSeverity choose which of these to
 * call.
 */
package com.sydarel.multifirebase

import android.util.Log
import com.sydarel.tools.LoggerInterface

/**
 * Unified interface for line and event logging.
 * <br/>It maps logs from Android.Log to Firebase Crashlytics.
 * <ul>Setup:
 *  <li/>Define in the constructor a String representing the log context (i.e. "ERROR", "SERVER").
 * </ul>
 */

class LoggingManager(private var context: String):
    LoggerInterface {

/**
 * Android Log only; debug lines never reach Crashlytics.
 */
override fun debug(msg: String) {
      Log.d(context, msg)
}

    override fun info(msg: String) {
        Log.i(context, msg)
        logFirebase(LoggerSeverity.Info, msg, context)
    }

    override fun warning(msg: String, where: String?){
        if (where != null)
            // A non-null where becomes the exception message and the event goes to Crashlytics; a
            // null where logs to Android Log only. error and fault follow the same rule.
            warning(LoggerEvent(Exception(where), msg, ""))
        else
            Log.w(context, msg)
    }
    override fun error(msg: String, where: String?){
        if (where != null)
            error(LoggerEvent(Exception(where), msg, ""))
        else
            Log.e(context, msg)
    }
    override fun fault(msg: String, where: String?){
        if (where != null)
            fault(LoggerEvent(Exception(where), msg, ""))
        else
            Log.e(context, "FATAL $msg")
    }

    fun trace(event: LoggerEvent){
        Log.v(context, event.reason)
        dumpFirebase(LoggerSeverity.Trace, context, event)
    }
    fun warning(event: LoggerEvent){
        Log.w(context, event.reason)
        dumpFirebase(LoggerSeverity.Warning, context, event)
    }
    fun error(event: LoggerEvent){
        Log.e(context, event.reason)
        dumpFirebase(LoggerSeverity.Error, context, event)
    }
    fun fault(event: LoggerEvent){
        Log.e(context, event.reason)
        dumpFirebase(LoggerSeverity.Fault, context, event)
    }
    fun critical(event: LoggerEvent){
        Log.wtf(context, event.reason)
        dumpFirebase(LoggerSeverity.Critical, context, event)
    }


    /**
     * Always throws after logging, so control ends here unless the caller catches
     * RuntimeException; nothing is sent to Crashlytics.
     */
    override fun fatal(msg: String) {
        Log.wtf(context, "FATAL $msg")
        throw RuntimeException(msg)
    }

    /**
     * Unified logging interface.
     */
    fun log(msg: String, severity: LoggerSeverity){
        severity.log(this, msg)
    }

    /**
     * Unified logging interface.
     */
    fun log(event: LoggerEvent, severity: LoggerSeverity){
        severity.log(this, event)
    }
}
