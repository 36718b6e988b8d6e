/*
 * Holds an optional preferences file name and key prefix as one value.
 */
package com.sydarel.tools

data class PersistenceConfiguration(
	val prefsFileName: String?,
	val keyPrefix: String?
)
