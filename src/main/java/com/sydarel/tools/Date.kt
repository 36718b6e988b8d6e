/*
 * Converts a Date to and from its epoch-millisecond Long value.
 */
package com.sydarel.tools

import java.util.Date

fun longFromMyDate(date: Date) : Long {
	return date.time
}

fun longToMyDate(value: Long) : Date {
	return Date(value)
}
