/*
 * Drives StorageHelper against Robolectric's real SharedPreferences and cache directory. Each test
 * starts from an empty preferences file, which the default-value and size checks rely on. It pins
 * down the key layout, the defaults for missing keys, whole-second dates, the allowed-option
 * check, the size measure and cache-file creation.
 */
package com.sydarel.tools

import android.content.Context
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StorageHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Writes go to the "settings" file, under keys prefixed "pre."; "sound" is the only name
     * updateOption accepts.
     */
    private val storage = StorageHelper(app, "settings", "pre", listOf("sound"))

    @Test
    fun keepsEachTypeUnderPrefixInNamedFile() {
        storage.updateOption("sound", true)
        storage.updateBool("b", true)
        storage.updateString("s", "text")
        storage.updateInt("i", 7)
        storage.updateLong("l", 1L shl 40)
        storage.updateFloat("f", 1.5f)
        assertTrue(storage.retrieveOption("sound"))
        assertTrue(storage.retrieveBool("b"))
        assertEquals("text", storage.retrieveString("s"))
        assertEquals(7, storage.retrieveInt("i"))
        assertEquals(1L shl 40, storage.retrieveLong("l"))
        assertEquals(1.5f, storage.retrieveFloat("f"))
        // Reads the raw file to show the stored key is prefix, dot, key.
        assertEquals("text", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("pre.s", null))
    }

    @Test
    fun withoutNameAndPrefixUsesPackageFileAndPlainKeys() {
        StorageHelper(app, null, null, emptyList()).updateInt("i", 3)
        assertEquals(3, app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getInt("i", 0))
    }

    @Test
    fun missingKeysReadAsDefaults() {
        assertFalse(storage.retrieveBool("none"))
        assertEquals("", storage.retrieveString("none"))
        assertEquals(0, storage.retrieveInt("none"))
        assertEquals(0L, storage.retrieveLong("none"))
        assertEquals(0f, storage.retrieveFloat("none"))
        assertNull(storage.retrieveDate("none"))
    }

    /**
     * Any option name not in the constructor's list fails an assertion instead of being stored.
     */
    @Test(expected = AssertionError::class)
    fun optionOutsideAllowedFlagsIsRefused() {
        storage.updateOption("other", true)
    }

    @Test
    fun datesKeepWholeSeconds() {
        storage.updateDate("d", Date(1_700_000_000_999L))
        // Milliseconds are dropped, not rounded: 1_700_000_000_999 reads back as
        // 1_700_000_000_000.
        assertEquals(Date(1_700_000_000_000L), storage.retrieveDate("d"))
    }

    @Test
    fun deletesKeysAndSizesThePrefs() {
        storage.updateString("a", "1")
        // The size is the character length of the preferences map's text form: "{pre.a=1}" gives
        // 9.
        assertEquals("{pre.a=1}".length.toLong(), storage.sizeOfSharedPrefsInBytes())
        storage.deleteKey("a")
        assertEquals("", storage.retrieveString("a"))
        // An emptied file still counts as 2, the length of "{}".
        assertEquals(2L, storage.sizeOfSharedPrefsInBytes())
    }

    @Test
    fun givesAppVersion() {
        assertEquals("2.2", storage.getAppVersion())
    }

    @Test
    fun createsCacheFileOnceAndDeletesIt() {
        val file = File(app.cacheDir, "data.json")
        val first = storage.retrieveCacheFilePath("data.json")
        // The first call creates the empty file and reports existed = false with its file URI;
        // later calls report existed = true.
        assertEquals(RetrieveCacheFilePath(false, Uri.fromFile(file).toString()), first)
        assertTrue(file.exists())
        assertTrue(storage.retrieveCacheFilePath("data.json").existed)
        storage.deleteCacheFile("data.json")
        assertFalse(file.exists())
    }
}
