/*
 * Serializes a PointF as a float array holding x then y, and rebuilds the point from the array's
 * first two elements when decoding.
 */
package com.sydarel.tools

import android.graphics.PointF

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.FloatArraySerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MyPointFSerializer : KSerializer<PointF> {
	override val descriptor: SerialDescriptor =
		PrimitiveSerialDescriptor("MyPointF", PrimitiveKind.STRING)

	override fun deserialize(decoder: Decoder): PointF {
		val floatArray = decoder.decodeSerializableValue(FloatArraySerializer())

		// Arrays with fewer than two elements yield the origin, so [3.5] decodes as (0, 0);
		// elements beyond the second are ignored.
		if (floatArray.size > 1) {
			return PointF(floatArray[0], floatArray[1])
		} else {
			return PointF(0.0f, 0.0f)
		}
	}

	override fun serialize(encoder: Encoder, value: PointF) {
		encoder.encodeSerializableValue(FloatArraySerializer(), floatArrayOf(value.x, value.y))
	}
}
