/*
 * Declares six logging levels; warning, error and fault also take an optional location that
 * defaults to null.
 */
package com.sydarel.tools

interface LoggerInterface {
	fun debug(msg: String)
	fun info(msg: String)
	fun warning(msg: String, where: String? = null)
	fun error(msg: String, where: String? = null)
	fun fault(msg: String, where: String? = null)
	fun fatal(msg: String)
}
