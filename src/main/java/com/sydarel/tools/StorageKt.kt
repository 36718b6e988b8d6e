package com.sydarel.tools

/**
 * Result of retrieveCacheFilePath: whether the file was already there, and its file URI as a
 * string.
 */
class RetrieveCacheFilePath(val existed: Boolean, val path: String) {
}
