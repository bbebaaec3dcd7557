/*
 * Sets up process-wide services when the app process starts. onCreate creates the shared lifecycle
 * listener, starts push messaging and purchases, and connects remote data. Only then does it
 * register the listener with the process lifecycle.
 */
package com.valreno.autoblurphotobackground

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.valreno.autoblurphotobackground.business.data.remote.sashido.RemoteSashidoData
import com.onesignal.OneSignal
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

class BlurBackgroundApplication : MultiDexApplication() {

    companion object {
        /**
         * Assigned only in onCreate. Reading it before onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var lifecycleListener: BlurBackgroundApplicationLifecycleListener
            private set
    }

    override fun onCreate() {
        super.onCreate()

        lifecycleListener = BlurBackgroundApplicationLifecycleListener(this)
        initializeOneSignal()
        initializeRevenueCat()
        RemoteSashidoData.connectRemoteData(this)
        // Adding the observer to an already started process lifecycle still sends it ON_START.
        // Because isComingFromBackground starts false, a cold start shows no ad.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)

    }

    private fun initializeOneSignal() {
        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)

        // OneSignal Initialization
        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONESIGNAL_APP_ID)
    }

    private fun initializeRevenueCat() {

        Purchases.logLevel = LogLevel.DEBUG
        Purchases.configure(PurchasesConfiguration.Builder(this, "YOUR_REVENUECAT_API_KEY").build())

        // Purchases.sharedInstance is available only after configure, so this call must stay after
        // it.
        Purchases.sharedInstance.collectDeviceIdentifiers()
    }

}
