/*
 * Compares dot-separated version strings and measures the straight-line distance between two
 * points.
 */
package com.sydarel.tools

import android.graphics.PointF
import kotlin.math.sqrt

fun ascendingOrSameVersion(smallerVersion:String, largerVersion:String): Boolean{
    var semver1 = smallerVersion.split(".") // ["0", "2", "2"]
    var semver2 = largerVersion.split(".")  // ["0", "3", "0"]
    // Missing parts count as "0", so "1.2" against "1.2.0" is the same version and returns true.
    // With "0.2.2" and "0.3.0" the second part decides: 2 < 3, so the result is true.
    for (i in 0 until Math.max(semver1.size,semver2.size)) {
        val num1 = if (i < semver1.size) semver1[i] else "0";
        val num2 = if (i < semver2.size) semver2[i] else "0";
        // Parts are compared as numbers, so "01" equals "1"; a non-numeric part throws
        // NumberFormatException.
        if (num1.toInt() != num2.toInt()) {
            return num1.toInt() < num2.toInt();
        }
    }

    return true
}

fun descendingVersion(smallerVersion:String, largerVersion:String): Boolean{
    // True only when the first version is strictly greater.
    return !ascendingOrSameVersion(smallerVersion,largerVersion)
}

fun distance(a:PointF, b:PointF): Float {
    val dx = (a.x - b.x).toDouble()
    val dy = (a.y - b.y).toDouble()
    return sqrt(dx * dx + dy * dy).toFloat()
}
