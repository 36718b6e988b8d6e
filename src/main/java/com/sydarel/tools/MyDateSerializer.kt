/*
 * Serializes a Date as a single Long of epoch milliseconds, using this package's conversion
 * functions in both directions so encoding and decoding stay symmetric.
 */
package com.sydarel.tools

import java.util.Date

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MyDateSerializer : KSerializer<Date> {
	override val descriptor: SerialDescriptor =
		PrimitiveSerialDescriptor("MyDate", PrimitiveKind.LONG)

	override fun deserialize(decoder: Decoder): Date {
		// Any Long decodes, including negative values, which give instants before 1970.
		return longToMyDate(decoder.decodeLong())
	}

	override fun serialize(encoder: Encoder, value: Date) {
		encoder.encodeLong(longFromMyDate(value))
	}
}
