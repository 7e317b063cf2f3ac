/*
 * Application entry point that installs multidex when the base context is attached, then
 * initializes the Google Mobile Ads SDK in onCreate.
 */
package com.peldevo.apps.planetdestroy

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds

class MyApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this)
    }

}
