/*
 * Checks the logging and analytics layers through the Firebase.analytics and Firebase.crashlytics
 * objects, whose recorded events, logs, reports and keys the tests read and clear. Log lines are
 * checked in Robolectric's ShadowLog. Crashlytics calls run on AsyncTask's serial executor, so
 * each test flushes that executor before asserting. One test covers the severity enum's codes and
 * routing, another the tools Logger that writes only to logcat, and the last the subscriber and
 * count calls of the analytics manager.
 */
package com.sydarel.multifirebase

import android.os.AsyncTask
import android.util.Log
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.sydarel.animationtester.Bridge
import com.sydarel.tools.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoggingAnalyticsTest {
    private val analytics = Firebase.analytics
    private val crashlytics = Firebase.crashlytics

    /**
     * Clearing these before each test means every assert sees only what that test recorded.
     */
    @Before
    fun emptyFirebase() {
        analytics.events.clear()
        crashlytics.logs.clear()
        crashlytics.reports.clear()
    }

    /** Crashlytics calls run on AsyncTask's serial executor: wait for those already queued. */
    private fun flushFirebase() {
        val done = CountDownLatch(1)
        // AsyncTask.execute runs on the serial executor, so this task counts down only after
        // everything queued before it has run.
        AsyncTask.execute { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /**
     * Each entry reads as priority then message; for example, a debug "d" becomes "3 d" because
     * Log.DEBUG is 3.
     */
    private fun logcat(tag: String) = ShadowLog.getLogsForTag(tag).map { "${it.type} ${it.msg}" }

    @Test
    fun linesReachLogcatAndEventsReachCrashlyticsUnderTheirKeys() {
        val logger = Bridge().getLoggingManager("Screen")
        logger.debug("d")
        logger.info("i")
        logger.warning("w")
        logger.error("e", "loading")
        flushFirebase()
        assertEquals(listOf("${Log.DEBUG} d", "${Log.INFO} i", "${Log.WARN} w", "${Log.ERROR} e"), logcat("Screen"))
        // Only info and error lines are sent to the Crashlytics log; debug and warning lines stay
        // in logcat.
        assertEquals(listOf("i", "e"), crashlytics.logs)
        // The error produces exactly one report, whose exception carries the second argument,
        // "loading", as its message.
        val (thrown, keys) = crashlytics.reports.single()
        assertEquals("loading", thrown.message)
        assertEquals(listOf("Screen", "ERROR", "e", "", "Screen", "ERROR"),
            listOf("log_context", "log_severity", "Reason", "RecoverySuggestion", "Context", "Severity").map { keys[it] })
        assertTrue(keys["Description"]!!.startsWith("Screen ERROR log event at LoggingManager.kt error line "))
        // After the report, the global keys go back to UNKNOWN and an empty reason.
        assertEquals(listOf("UNKNOWN", "UNKNOWN", ""), listOf("log_context", "log_severity", "Reason").map { crashlytics.keys[it] })
    }

    @Test
    fun severitiesRouteAsTheirCodeSays() {
        assertEquals(listOf(-6001, -6002, -6003, -6000, -6004, -6005, -6006), LoggerSeverity.values().map { it.code() })
        assertEquals(listOf("Trace", "Info", "Warning", "Debug", "Error", "Fault", "Critical"), LoggerSeverity.values().map { it.domain() })
        val logger = LoggingManager("Sev")
        // These are the logcat priorities in enum order: Trace goes to VERBOSE, Error and Fault
        // both go to ERROR, and Critical goes to ASSERT.
        val levels = listOf(Log.VERBOSE, Log.INFO, Log.WARN, Log.DEBUG, Log.ERROR, Log.ERROR, Log.ASSERT)
        LoggerSeverity.values().forEach { logger.log("line", it) }
        flushFirebase()
        assertEquals(levels.map { "$it line" }, logcat("Sev"))
        // Info and Debug produce no report; the other five each produce one, tagged with their
        // upper-case name.
        assertEquals(listOf("TRACE", "WARNING", "ERROR", "FAULT", "CRITICAL"), crashlytics.reports.map { it.second["log_severity"] })

        ShadowLog.clear()
        crashlytics.reports.clear()
        // Each exception is named after its severity's rawValue, so the last check can pair every
        // report's message with its log_severity key.
        LoggerSeverity.values().forEach { logger.log(LoggerEvent(Exception(it.rawValue), "event", "retry"), it) }
        flushFirebase()
        assertEquals(levels.map { "$it event" }, logcat("Sev"))
        assertEquals(listOf("TRACE", "WARNING", "ERROR", "FAULT", "CRITICAL"), crashlytics.reports.map { it.first.message })
        assertTrue(crashlytics.reports.all { (e, keys) -> keys["log_severity"] == e.message && keys["RecoverySuggestion"] == "retry" })
    }

    @Test
    fun fatalLogsAndThrows() {
        // fatal logs at ASSERT with a "FATAL " prefix and then throws.
        assertThrows(RuntimeException::class.java) { LoggingManager("Fatal").fatal("stop") }
        val tools = Logger("Tools")
        tools.debug("d")
        tools.info("i")
        // The second argument to warning does not appear in the output, and fault logs at ERROR
        // with a "FAULT " prefix.
        tools.warning("w", "ignored")
        tools.error("e")
        tools.fault("f")
        assertThrows(RuntimeException::class.java) { tools.fatal("stop") }
        assertEquals(listOf("${Log.ASSERT} FATAL stop"), logcat("Fatal"))
        assertEquals(listOf("${Log.DEBUG} d", "${Log.INFO} i", "${Log.WARN} w", "${Log.ERROR} e", "${Log.ERROR} FAULT f", "${Log.ASSERT} FATAL stop"),
            logcat("Tools"))
        // The tools Logger writes to logcat only, so the Crashlytics log stays empty.
        assertEquals(listOf<String>(), crashlytics.logs)
    }

    @Test
    fun subscriberAndCountsReachAnalyticsAndCrashlytics() {
        val manager = Bridge().getAnalyticsManager()
        // The later call with only an id replaces the user in both services. The subscriber
        // property and the phone and email keys keep the values from the first call.
        manager.setSubId("u1", "555", "a@b.c", "subscriber")
        manager.setSubId("u2")
        assertEquals(listOf("u2", "u2"), listOf(analytics.user, crashlytics.user))
        assertEquals("u1", analytics.userProperties["subscriber"])
        assertEquals(listOf("u2", "555", "a@b.c"), listOf("sub_id", "phone_number", "email").map { crashlytics.keys[it] })

        manager.countContent("map")
        manager.countContent("map", "m1")
        manager.countContentScreen("Home")
        manager.countGameEventLevel("elf", 3)
        manager.countGameEventAchievement("first")
        manager.countGameEventCreditUp("gold", 10)
        manager.countGameEventCreditDown("gold", 4, "sword")
        // Parameter keys are sorted, so this order holds whatever order the bundles were built in.
        assertEquals(listOf(
            "select_content [content_type=map]",
            "select_content [content_type=map, item_id=m1]",
            "screen_view [screen_class=ContentScreen, screen_name=Home]",
            "level_up [character=elf, level=3]",
            "unlock_achievement [achievement_id=first]",
            "earn_virtual_currency [value=10, virtual_currency_name=gold]",
            "spend_virtual_currency [item_name=sword, value=4, virtual_currency_name=gold]"),
            analytics.events.map { (name, b) -> "$name ${b!!.keySet().sorted().map { "$it=${b.get(it)}" }}" })
        // The level is stored as a Long, not an Int.
        assertEquals(3L, analytics.events[3].second!!.get("level"))
    }
}
