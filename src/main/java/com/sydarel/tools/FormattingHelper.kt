package com.sydarel.tools

import android.graphics.PointF
import java.util.Locale

/**
 * Class that aggregates commonly used formatting functions.
 */
class FormattingHelper {
	companion object {
		/**
		 * Obtains the lowercase version of a string.
		 * @param str The string to lowercase-ify.
		 * @return Lowercase version of the string.
		 */
		fun lowercase(str : String) : String {
			// Locale.ROOT keeps results independent of the device locale, avoiding special
			// mappings such as the Turkish dotless i.
			return str.lowercase(Locale.ROOT)
		}

		/**
		 * Converts the supplied numeric value into a string representation rounded to 2 decimal places.
		 * @param value The value to convert.
		 * @return String conversion of the value.
		 */
		fun twoDecimalPlaces(value : Double) : String {
			// Uses the default locale, so the decimal separator may be a comma; not suited to
			// machine parsing.
			return String.format("%.02f", value)
		}

		/**
		 * Formats a point's x/y as a string, with values to 2 decimal places.
		 * @param p The point to convert into a string
		 * @return String conversion
		 */
		fun pointToFltStr(p : PointF) : String {
			// Same default-locale formatting as twoDecimalPlaces.
			return String.format("(x: %.2f, y: %.2f)", p.x, p.y)
		}
	}
}
