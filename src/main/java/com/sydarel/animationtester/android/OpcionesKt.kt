/*
 * Log tag for the options dialog in this package.
 */
package com.sydarel.animationtester.android

internal const val TAG = "Opciones"
