/*
 * Publishes the privacy policy address constant to Java callers as AdsManagerKt.PRIVACY_URL.
 */
@file:JvmName("AdsManagerKt")

package com.sydarel.multifireads

const val PRIVACY_URL = "https://privacy.example/privacy-policy"
