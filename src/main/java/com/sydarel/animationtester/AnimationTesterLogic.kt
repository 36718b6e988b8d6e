/*
 * Builds a platform label from the device's Android SDK level.
 */
package com.sydarel.animationtester

import android.os.Build

class AnimationTesterLogic {
    val platform: String = "Android ${Build.VERSION.SDK_INT}"
}
