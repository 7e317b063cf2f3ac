/*
 * Logs interstitial ad loads and clicks to analytics and starts loading the next ad as soon as one
 * is opened. On a load failure it retries after three seconds: it sleeps on an IO coroutine in the
 * activity's scope, then calls loadAd on the main thread.
 */
package com.peldevo.apps.planetdestroy

import android.os.Bundle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IntersticialAdListener(private val activity: PlanetDestroyActivity) : AdListener() {
    override fun onAdLoaded() {
        activity.firebaseAnalytics.logEvent(Event.INTERSTICIAL_AD_LOADED, Bundle.EMPTY)
    }

    override fun onAdClosed() {

    }

    override fun onAdFailedToLoad(errorCode: Int) {
        // Waits 3000 ms off the main thread, then retries on the main thread. Each failure
        // schedules another attempt until the activity is destroyed.
        activity.launch(Dispatchers.IO) {
            Thread.sleep((ONE_SECOND_IN_MILLIS * 3).toLong())
            withContext(Dispatchers.Main) {
                activity.mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
    }

    override fun onAdOpened() {
        activity.mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun onAdLeftApplication() {

    }

    override fun onAdClicked() {
        activity.firebaseAnalytics.logEvent(Event.INTERSTICIAL_AD_CLICKED, Bundle.EMPTY)
        // A click is logged twice, once as the app's own event and once as the standard lead
        // event.
        activity.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, Bundle.EMPTY)
    }
}
