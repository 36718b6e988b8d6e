/*
 * Pairs an exception with the reason and recovery suggestion reported alongside it.
 */
package com.sydarel.multifirebase

class LoggerEvent(val key : Exception, val reason : String, val recoverySuggestion : String)
