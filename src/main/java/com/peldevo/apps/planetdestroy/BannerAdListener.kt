package com.peldevo.apps.planetdestroy

import android.os.Bundle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BannerAdListener(private val activity: PlanetDestroyActivity) : AdListener() {
    override fun onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        activity.firebaseAnalytics.logEvent(Event.BANNER_AD_LOADED, Bundle.EMPTY)
    }

    /**
     * Opening the banner while a round is running ends it, so play does not go on behind the ad.
     */
    override fun onAdOpened() {
        if (GameCompanionObject.playing) {
            activity.gameOver(false) //game over
        }
    }

    /**
     * A click is logged twice: once under its own event and once as a generic generate_lead.
     */
    override fun onAdClicked() {
        activity.firebaseAnalytics.logEvent(Event.BANNER_AD_CLICKED, Bundle.EMPTY)
        activity.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, Bundle.EMPTY)
    }

    override fun onAdLeftApplication() {
        if (GameCompanionObject.playing) {
            activity.gameOver(false) //game over
        }
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        // Waits 3000 ms on an IO thread, then reloads on the main thread. Every failure schedules
        // another retry until the activity is destroyed.
        activity.launch(Dispatchers.IO) {
            Thread.sleep((ONE_SECOND_IN_MILLIS * 3).toLong())
            withContext(Dispatchers.Main) {
                activity.adView.loadAd(AdRequest.Builder().build()) //try to load the ads again
            }
        }
    }
}
