/*
 * Checks that MyDateSerializer writes a Date as its bare epoch-millisecond number and
 * MyPointFSerializer writes a PointF as an [x, y] JSON array, both ways; Robolectric supplies the
 * Android PointF these compare.
 */
package com.sydarel.tools

import android.graphics.PointF
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SerializersTest {
    @Test
    fun dateIsEpochMillis() {
        assertEquals("-1500", Json.encodeToString(MyDateSerializer, Date(-1500)))
        assertEquals(Date(1_700_000_000_123L), Json.decodeFromString(MyDateSerializer, "1700000000123"))
    }

    @Test
    fun pointIsXYArray() {
        assertEquals("[1.5,-2.0]", Json.encodeToString(MyPointFSerializer, PointF(1.5f, -2f)))
        assertEquals(PointF(3f, 4f), Json.decodeFromString(MyPointFSerializer, "[3.0,4.0,9.0]"))
        // An array with fewer than two items decodes to the origin instead of failing, while a
        // third item, as in the line above, is ignored.
        assertEquals(PointF(0f, 0f), Json.decodeFromString(MyPointFSerializer, "[3.0]"))
    }
}
