/*
 * Logs rewarded ad loads. On a failure it waits 3000 ms on an IO coroutine launched in the
 * activity's scope, then calls the activity's setupRewardedAds on the main thread to retry.
 */
package com.peldevo.apps.planetdestroy

import android.os.Bundle
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RewardedLoadCallback(private val activity: PlanetDestroyActivity) : RewardedAdLoadCallback() {
    override fun onRewardedAdLoaded() {
        activity.firebaseAnalytics.logEvent(Event.REWARDED_AD_LOADED, Bundle.EMPTY)
    }

    override fun onRewardedAdFailedToLoad(errorCode: Int) {
        super.onRewardedAdFailedToLoad(errorCode)
        activity.launch(Dispatchers.IO) {
            Thread.sleep((ONE_SECOND_IN_MILLIS * 3).toLong())
            withContext(Dispatchers.Main) {
                activity.setupRewardedAds()
            }
        }
    }
}
