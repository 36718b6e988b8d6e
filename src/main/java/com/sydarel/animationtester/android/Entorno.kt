/*
 * Holds process-wide shared state: the chosen image, animation flags, and grid and playback
 * settings with defaults.
 */
package com.sydarel.animationtester.android

import android.net.Uri

object Entorno {
    var imgUri: Uri? = null
    var fileSelected:Boolean = false

    var showingAnimation:Boolean = false
    var runningAnimation:Boolean = false

    var rows: Int = 4
    var columns:Int = 4
    var fps:Int = 5
    var repetition:Boolean = true
}
