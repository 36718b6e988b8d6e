@file:JvmName("BannerAdsKt")

package com.sydarel.multifireads

/** Test adUnitId to load a test Banner ad */
val ADUNIT_BANNER_TEST: String = "ca-app-pub-3940256099942544/6300978111"
