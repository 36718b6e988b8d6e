// Stand-in for the AdMob mediation adapter (Google Mobile Ads is not served here): only its class
// is used, as the key of an ad request's network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
