/*
 * Names seven severities, each with the string sent to Crashlytics, and routes a message or event
 * to the matching LoggingManager method.
 */
package com.sydarel.multifirebase

import java.util.Locale

enum class LoggerSeverity (val rawValue: String) {
    Trace("TRACE"),
    Info("INFO"),
    Warning("WARNING"),
    Debug("DEBUG"),
    Error("ERROR"),
    Fault("FAULT"),
    Critical("CRITICAL");


    /**
     * The numbering does not follow declaration order: Debug is -6000, while Trace, declared
     * first, is -6001.
     */
    fun code(): Int {
        return when (this) {
            Debug -> -6000
            Trace -> -6001
            Info -> -6002
            Warning -> -6003
            Error -> -6004
            Fault -> -6005
            Critical -> -6006
        }
    }

    /**
     * Lowercases rawValue and then capitalizes its first letter, so "WARNING" becomes "Warning".
     */
    fun domain(): String =
        rawValue.lowercase().replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

    /**
     * Debug and Info log a plain message as a line; every other severity logs it as an event.
     */
    fun log(logger: LoggingManager, msg: String) {
        // Other severities reuse msg as both the exception message and the reason, with an empty
        // suggestion; Info still reaches Crashlytics through logger.info.
        when (this) {
            Debug -> logger.debug(msg)
            Info -> logger.info(msg)
            else -> log(logger, LoggerEvent(Exception(msg), msg, ""))
        }
    }

    fun log(logger: LoggingManager, event: LoggerEvent) {
        when (this) {
            Debug -> logger.debug(event.reason)
            Trace -> logger.trace(event)
            Info -> logger.info(event.reason)
            Warning -> logger.warning(event)
            Error -> logger.error(event)
            Fault -> logger.fault(event)
            Critical -> logger.critical(event)
        }
    }
}
