/*
 * Forwards each log level to Android's Log under one fixed tag, prefixing fault and fatal messages
 * so they stand out.
 */
package com.sydarel.tools

import android.util.Log

class Logger(private val tag: String) : LoggerInterface {
	override fun debug(msg: String) {
		Log.d(tag, msg)
	}

	override fun info(msg: String) {
		Log.i(tag, msg)
	}

	override fun warning(msg: String, where: String?) {
		Log.w(tag, msg)
	}

	override fun error(msg: String, where: String?) {
		Log.e(tag, msg)
	}

	override fun fault(msg: String, where: String?) {
		Log.e(tag, "FAULT $msg")
	}

	override fun fatal(msg: String) {
		Log.wtf(tag, "FATAL $msg")
		// Logs at the wtf level first, then throws, so fatal never returns to its caller.
		throw RuntimeException(msg)
	}
}
