/*
 * Stores typed values in one private SharedPreferences file and manages named files in the app
 * cache directory. Every update and retrieve pair resolves the file through storagePref and the
 * key through finalKey, so only an instance with the same file name and prefix sees the same
 * entries. Dates are kept as longs, so a date and a long under one key share an entry.
 */
package com.sydarel.tools

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import java.io.File
import java.util.Date

/**
 * A null prefsFileName selects a file named after the package, and a null keyPrefix leaves keys
 * unprefixed. allowedFlags lists the keys that updateOption and retrieveOption accept.
 */
class StorageHelper(private val application: Application, private val prefsFileName: String?,private val keyPrefix: String?, private val allowedFlags:List<String>) {

    /**
     * These are the fallbacks the retrieve methods return when a key is absent. A missing date
     * reads as defaultLong and so comes back null.
     */
    val defaultString = ""
    var defaultInt: Int = 0
        private set
    var defaultLong: Long = 0
        private set
    var defaultFloat: Float = 0f
        private set
    private val logger = Logger("StorageHelper")

    /**
     * Reads versionName from the installed package info. GET_ACTIVITIES also loads activity
     * entries that are not used here.
     */
    fun getAppVersion(): String {
        return application.applicationContext.packageManager.getPackageInfo(application.applicationContext.packageName, PackageManager.GET_ACTIVITIES).versionName
    }

    /**
     * With keyPrefix "app", key "theme" becomes "app.theme". The same key always maps to the same
     * stored name, which is why every method routes through here.
     */
    private fun finalKey(key: String): String {
        if (keyPrefix != null) {
            return "$keyPrefix.$key"
        }
        return key
    }

    private fun storagePref(): SharedPreferences? {
        val context = application.applicationContext
        if (prefsFileName != null){
            return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
        }
        return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun updateOption(key: String, value: Boolean) {
        // The key must appear in allowedFlags. Apart from that check, this writes the same entry
        // that updateBool does.
        assert(allowedFlags.contains(key))
        val sharedPref = storagePref()
        with (sharedPref?.edit()) {
             if (this != null) {
                putBoolean(finalKey(key), value)
                apply()
            }else{
                 logger.error("Unable to persist $key")
            }
        }
    }

    fun retrieveOption(key: String): Boolean {
        assert(allowedFlags.contains(key))
        val sharedPref = storagePref()
        return sharedPref?.getBoolean(finalKey(key), false) ?: false
    }

    fun updateBool(key: String, value: Boolean) {
        val sharedPref = storagePref()
        with (sharedPref?.edit()) {
            if (this != null) {
                putBoolean(finalKey(key), value)
                apply()
            }else{
                logger.error("Unable to persist $key")
            }
        }
    }

    fun retrieveBool(key: String): Boolean {
        val sharedPref = storagePref()
        return sharedPref?.getBoolean(finalKey(key), false) ?: false
    }

    fun updateString(key: String, value: String) {
        val sharedPref = storagePref()
        with (sharedPref?.edit()) {
            if (this != null) {
                putString(finalKey(key), value)
                apply()
            }else{
                logger.error("Unable to persist $key")
            }
        }
    }

    fun retrieveString(key: String): String {
        val sharedPref = storagePref()
        return sharedPref?.getString(finalKey(key), defaultString) ?: defaultString
    }

    fun updateInt(key: String, value: Int) {
        val sharedPref = storagePref()
        with (sharedPref?.edit()) {
            if (this != null) {
                putInt(finalKey(key), value)
                apply()
            }else{
                logger.error("Unable to persist $key")
            }
        }
    }

    fun retrieveInt(key: String): Int {
        val sharedPref = storagePref()
        return sharedPref?.getInt(finalKey(key), defaultInt) ?: defaultInt
    }

    fun updateLong(key: String, value: Long) {
        val sharedPref = storagePref()
        with (sharedPref?.edit()) {
            if (this != null) {
                putLong(finalKey(key), value)
                apply()
            }else{
                logger.error("Unable to persist $key")
            }
        }
    }

    fun retrieveLong(key: String): Long {
        val sharedPref = storagePref()
        return sharedPref?.getLong(finalKey(key), defaultLong) ?: defaultLong
    }

    fun updateFloat(key: String, value: Float) {
        val sharedPref = storagePref()
        with (sharedPref?.edit()) {
            if (this != null) {
                putFloat(finalKey(key), value)
                apply()
            }else{
                logger.error("Unable to persist $key")
            }
        }
    }

    fun retrieveFloat(key: String): Float {
        val sharedPref = storagePref()
        return sharedPref?.getFloat(finalKey(key), defaultFloat) ?: defaultFloat
    }

    fun updateDate(key: String, value: Date) {
        updateLong(key, DateHelper.toEpochSeconds(value))
    }

    fun retrieveDate(key: String): Date? {
        val epochSecs = retrieveLong(key)
        // Any value not above 0 yields null, including a missing key that reads as defaultLong.
        if (epochSecs > defaultLong) {
            return DateHelper.fromEpochSeconds(epochSecs)
        }
        return null
    }

    fun deleteKey(key: String) {
        val sharedPref = storagePref()
        with (sharedPref?.edit()) {
            if (this != null) {
                remove(finalKey(key))
                // commit writes synchronously on the calling thread, unlike the apply used by the
                // update methods. Its success result is ignored.
                commit()
            }else{
                logger.error("Unable to delete $key")
            }
        }
    }

    /**
     * Estimates size as the UTF-8 length of the map's toString. A file holding only a=1 prints
     * {a=1} and gives 5, so this measures that text, not the file on disk.
     */
    fun sizeOfSharedPrefsInBytes(): Long {
        val sharedPrefs = storagePref()
        if (sharedPrefs != null) {
            return sharedPrefs.all.toString().toByteArray().size.toLong()
        }
        return 0L
    }

    fun sync() {
    }

    /**
     * fileExisted is captured before creation, so the first call for a name reports false and
     * later calls report true while the empty file remains. The result pairs that flag with a file
     * URI string.
     */
    fun retrieveCacheFilePath(name: String): RetrieveCacheFilePath {
        val context = application.applicationContext

        // Get a cache directory (using getCacheDir())
        val cacheDir = context.cacheDir

        val auxFile = File(cacheDir, name)
        val fileExisted = auxFile.exists()
        if (!fileExisted) {
            auxFile.createNewFile()
        }

        return RetrieveCacheFilePath(fileExisted, Uri.fromFile(auxFile).toString())
    }

    fun deleteCacheFile(name: String) {
        val context = application.applicationContext

        // Get a cache directory (using getCacheDir())
        val cacheDir = context.cacheDir

        val auxFile = File(cacheDir, name)
        if (auxFile.exists()) {
            auxFile.delete()
        }
    }


}
