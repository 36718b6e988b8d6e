// Stand-in for the Firebase SDK's Kotlin entry point (Firebase is not served here): the object that
// the analytics and crashlytics extensions hang on.
package com.google.firebase.ktx

object Firebase
