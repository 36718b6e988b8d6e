/*
 * Covers the date, formatting, version and timer helpers in com.sydarel.tools. Dates are built
 * from UTC text so the expected values do not depend on the machine's zone. Tests that change the
 * default time zone or locale restore it in a finally block, because those defaults are shared
 * with every later test.
 */
package com.sydarel.tools

import android.graphics.PointF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class DatesFormatsTimersTest {
    /**
     * Parsing in UTC gives fixed instants whatever the default zone is.
     */
    private fun utc(text: String): Date =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)!!

    @Test
    fun epochNowIsTrueEpochSecondsInAnyZone() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            // The helper is checked against the system clock within 2 s while the default zone is
            // far from UTC.
            assertEquals(System.currentTimeMillis() / 1000.0, DateHelper.epochNow().toDouble(), 2.0)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun convertsAndFormatsDates() {
        val d = utc("2024-01-31 10:00:00")
        assertEquals(d.time / 1000, DateHelper.toEpochSeconds(d))
        assertEquals(d, DateHelper.fromEpochSeconds(d.time / 1000))
        // A round trip through longFromMyDate and longToMyDate must give back the same instant.
        assertEquals(d, longToMyDate(longFromMyDate(d)))
        assertEquals(SimpleDateFormat("yyyy").format(Date()), DateHelper.nowFormatted("yyyy"))
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(d), DateHelper.dateFormatted(d, "dd/MM/yyyy"))
    }

    @Test
    fun addsAndSubtractsTime() {
        val d = utc("2024-01-31 10:00:00")
        assertEquals(utc("2024-01-31 09:59:30"), DateHelper.dateAddSeconds(d, -30))
        // The second date is 2.5 s earlier; the result of -2 shows that the difference is second
        // minus first, truncated toward zero.
        assertEquals(-2, DateHelper.dateDiffSeconds(d, Date(d.time - 2500)))
        // 2024 is a leap year, so January 31 plus 29 days is February 29 and plus 30 days is March
        // 1.
        assertEquals(utc("2024-03-01 10:00:00"), DateHelper.dateAddDays(d, 30))
        // Adding a month to January 31 clamps to the last day of February, which is the 29th in
        // 2024.
        assertEquals(utc("2024-02-29 10:00:00"), DateHelper.dateAddMonths(d, 1))
        // February 29 plus one year has no matching day in 2025, so it clamps to February 28.
        assertEquals(utc("2025-02-28 10:00:00"), DateHelper.dateAddYears(utc("2024-02-29 10:00:00"), 1))
    }

    @Test
    fun formatsNumbersAndPoints() {
        val locale = Locale.getDefault()
        // With the US locale the decimal separator is a dot; for example, 3.146 rounds to "3.15".
        Locale.setDefault(Locale.US)
        try {
            assertEquals("title", FormattingHelper.lowercase("TITLE"))
            assertEquals("3.15", FormattingHelper.twoDecimalPlaces(3.146))
            assertEquals("(x: 1.00, y: -2.50)", FormattingHelper.pointToFltStr(PointF(1f, -2.5f)))
        } finally {
            Locale.setDefault(locale)
        }
        // The points differ by 3 and 4, so the distance is 5.
        assertEquals(5f, distance(PointF(1f, 1f), PointF(4f, 5f)))
    }

    @Test
    fun comparesVersionsByNumericParts() {
        assertTrue(ascendingOrSameVersion("0.2.2", "0.3.0"))
        // Missing parts count as equal here, and "01" equals "1", so both pairs are ascending or
        // the same.
        assertTrue(ascendingOrSameVersion("1.2", "1.2.0"))
        assertTrue(ascendingOrSameVersion("1.01", "1.1"))
        // Parts compare as numbers, so 10 beats 9 even though "1.10" sorts before "1.9" as text.
        assertFalse(ascendingOrSameVersion("1.10", "1.9"))
        assertFalse(descendingVersion("1.2", "1.2.0"))
        assertTrue(descendingVersion("3.1", "3.0"))
        assertFalse(descendingVersion("3.0", "3.1"))
    }

    @Test
    fun timersRunOnceOrRepeatUntilRemoved() {
        val once = CountDownLatch(1)
        val onceTimer = TimerHelper.executeAfter(0.05) { once.countDown() }
        assertTrue(once.await(2, TimeUnit.SECONDS))
        // A timer that has already fired still counts as valid; only null does not.
        assertTrue(TimerHelper.isValidTimer(onceTimer))
        assertFalse(TimerHelper.isValidTimer(null))

        val runs = AtomicInteger()
        val repeated = CountDownLatch(3)
        val timer = TimerHelper.infiniteExecution(0.02) { runs.incrementAndGet(); repeated.countDown() }
        assertTrue(repeated.await(2, TimeUnit.SECONDS))
        TimerHelper.removeTimer(timer)
        val stoppedAt = runs.get()
        Thread.sleep(100)
        // One run may already be in flight when the timer is removed, so at most one more run is
        // allowed.
        assertTrue(runs.get() <= stoppedAt + 1)
    }
}
