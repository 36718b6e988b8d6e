package com.sydarel.tools

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Date

/**
 * Class that aggregates some common date functions.
 */
class DateHelper {
	companion object {
		/**
		 * Obtain the current date and time as epoch seconds.
		 * @return Seconds since the epoch 1970.
		 */
		fun epochNow() : Long {
			return LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC)
		}

		/**
		 * Formats the current date and time according to the supplied pattern.
		 * @param pattern The pattern to format the date and time as.
		 * @return A string representing the current date and time formatted as specified.
		 */
		fun nowFormatted(pattern: String): String {
			// Uses the default time zone and locale; a new formatter is built per call since
			// SimpleDateFormat is not thread-safe.
			return SimpleDateFormat(pattern).format(Date())
		}

		/**
		 * Format a supplied date according to the supplied pattern.
		 * @param d The date to format.
		 * @param pattern The pattern to format the date as.
		 * @return A string representing the supplied date and time formatted as specified.
		 */
		fun dateFormatted(d : Date, pattern : String): String {
			return SimpleDateFormat(pattern).format(d)
		}

		/**
		 * Converts a date (which typically represents milliseconds) into seconds.
		 * @param d The date to convert.
		 * @return Seconds value of the supplied date.
		 */
		fun toEpochSeconds(d : Date) : Long {
			// Integer division truncates toward zero, so pre-1970 dates round up, e.g. -1500 ms
			// gives -1 s.
			return d.time / 1000L
		}

		/**
		 * Converts epoch seconds into a date (which typically represents milliseconds).
		 * @param seconds Seconds to convert into a date.
		 * @return A date instance of the supplied epoch seconds.
		 */
		fun fromEpochSeconds(seconds : Long) : Date {
			// Overflows silently for magnitudes above about 9.2e15 seconds.
			return Date(seconds * 1000L)
		}

		/**
		 * Add (or subtract) epoch seconds from a date.
		 * @param d Date to operate on.
		 * @param s Seconds to add, use negative value to subtract.
		 * @return The date instance, with seconds added.
		 */
		fun dateAddSeconds(d : Date, s : Long) :  Date {
			// Works on the instant, so no calendar or zone rules apply.
			return Date.from(d.toInstant().plusSeconds(s))
		}

		/**
		 * Return the epoch duration in seconds between the earliest and latest date.
		 * @param t1 The earliest date.
		 * @param t2 The latest date.
		 * @return Seconds of when the latest date occurs after earliest date.
		 */
		fun dateDiffSeconds(t1 : Date, t2 : Date) : Long {
			// Truncates toward zero; if t2 is earlier the result is negative, e.g. -2500 ms gives
			// -2.
			return (t2.time - t1.time) / 1000
		}

		/**
		 * Add (or subtract) days from a date.
		 * @param d Date to operate on.
		 * @param days Days to add, use negative value to subtract.
		 * @return The date instance, with days added.
		 */
		fun dateAddDays(d : Date, days : Long) : Date {
			// Calendar math is done in UTC, so the result does not follow local daylight-saving
			// shifts.
			val dLt = LocalDateTime.ofInstant(d.toInstant(), ZoneOffset.UTC).plusDays(days)
			return Date.from(dLt.toInstant(ZoneOffset.UTC))
		}

		/**
		 * Add (or subtract) months from a date.
		 * @param d Date to operate on.
		 * @param months Months to add, use negative value to subtract.
		 * @return The date instance, with months added.
		 */
		fun dateAddMonths(d : Date, months : Long) : Date {
			// Out-of-range days clamp to the month end, e.g. 31 January plus one month gives 28 or
			// 29 February.
			val dLt = LocalDateTime.ofInstant(d.toInstant(), ZoneOffset.UTC).plusMonths(months)
			return Date.from(dLt.toInstant(ZoneOffset.UTC))
		}

		/**
		 * Add (or subtract) years from a date.
		 * @param d Date to operate on.
		 * @param years Years to add, use negative value to subtract.
		 * @return The date instance, with years added.
		 */
		fun dateAddYears(d : Date, years : Long) : Date {
			// 29 February plus one year clamps to 28 February.
			val dLt = LocalDateTime.ofInstant(d.toInstant(), ZoneOffset.UTC).plusYears(years)
			return Date.from(dLt.toInstant(ZoneOffset.UTC))
		}
	}
}
