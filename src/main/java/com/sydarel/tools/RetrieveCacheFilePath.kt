/*
 * Pairs a path string with a flag telling whether it existed.
 */
package com.sydarel.tools

data class RetrieveCacheFilePath(
	val existed: Boolean,
	val path: String
)
