/*
 * Log tag for the animation package.
 */
package com.sydarel.animationtester.android.animacion

internal const val TAG = "Animacion"
