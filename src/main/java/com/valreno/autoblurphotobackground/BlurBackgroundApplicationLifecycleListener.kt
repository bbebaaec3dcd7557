/*
 * Shows an interstitial ad when the app comes back to the foreground, for non-premium users whose
 * configuration allows it, and may then open a paywall. ON_STOP marks the return unless the exit
 * flag is set, and ON_START consumes that mark. It first tries an AppLovin MAX ad on the attached
 * activity. A missing activity, or a failure to load or display, falls back to an AppBrain ad.
 * Dismissing either ad clears the exit flag and calls showPaywall. Clicking an ad sets the exit
 * flag, so leaving the app for the ad's target does not queue another ad on return.
 */
package com.valreno.autoblurphotobackground

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.valreno.autoblurphotobackground.business.data.local.LocalData
import com.valreno.autoblurphotobackground.util.ui.BlurBackgroundActivity

class BlurBackgroundApplicationLifecycleListener (val context: Context) : LifecycleObserver {
    /**
     * Kept in a field so the listener's onAdLoaded can call show on the builder that preloaded the
     * ad.
     */
    private var interstitialAppbrainBuilder: InterstitialBuilder? = null
    /**
     * Cleared only when an ad is about to be requested. For a premium user, or when configuration
     * is null, it stays true and carries over to the next start.
     */
    private var isComingFromBackground: Boolean = false
    private var isAppOnExit: Boolean = false

    /**
     * MAX ads need a host activity, so activities are expected to register through attachActivity.
     * While this is null, the AppBrain ad is used instead.
     */
    var activity: Activity? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppToForeground() {
        val localData = LocalData.getInstance(context)
        // For example, a premium user gets nothing here. A non-premium user with a null
        // configuration also gets nothing, and the background mark is kept.
        if (!localData.isPremium && localData.configuration != null) {
            if (localData.configuration!!.adInterstitialBackgroundAvailable && isComingFromBackground) {
                isComingFromBackground = false
                showMaxInterstitialAd()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppToBackground() {
        if (!isAppOnExit) {
            isComingFromBackground = true
        }
    }

    fun attachActivity(attachedActivity: Activity) {
        this.activity = attachedActivity
    }

    fun updateExitStatus(exitStatus: Boolean) {
        isAppOnExit = exitStatus
    }

    private fun showMaxInterstitialAd() {
        activity?.let {
            // A new ad object is built for each return, using the ad unit id from string
            // resources.
            val interstitialAd = MaxInterstitialAd(context.getString(R.string.max_background_interstitial_id), it)
            interstitialAd.setListener(object : MaxAdListener {
                override fun onAdLoaded(maxAd: MaxAd) {
                    // Shown as soon as it loads. The user sees nothing until loading finishes.
                    interstitialAd.showAd()
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    updateExitStatus(false)
                    showPaywall()
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    // Leaving for the ad's target fires ON_STOP, and this flag keeps that stop
                    // from marking a background return.
                    updateExitStatus(true)
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    showAppbrainInterstitialAd()
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    showAppbrainInterstitialAd()
                }

            })
            interstitialAd.loadAd()
        } ?: run {
            showAppbrainInterstitialAd()
        }
    }

    private fun showAppbrainInterstitialAd() {
        // preload starts the load, and the ad appears only from onAdLoaded. Because
        // onAdFailedToLoad is empty, a failed load shows no ad and no paywall.
        interstitialAppbrainBuilder = InterstitialBuilder.create()
            .setListener(object : InterstitialListener {
                override fun onAdLoaded() {
                    interstitialAppbrainBuilder?.show(context)
                }

                override fun onDismissed(exitEvent: Boolean) {
                    updateExitStatus(false)
                    showPaywall()
                }

                override fun onPresented() {}

                override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError) {}

                override fun onClick() {
                    updateExitStatus(true)
                }

            })
            .preload(context)
    }

    /**
     * Only a BlurBackgroundActivity can host the paywall; any other activity type is caught and
     * skipped, as is no attached activity.
     */
    private fun showPaywall() {
        try {
            // A null activity gives null from the safe call, so the == true comparison is false
            // and the paywall is skipped.
            if((activity as BlurBackgroundActivity?)?.showPaywallDialog() == true) {
                (activity as BlurBackgroundActivity).launchPaywall()
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }
}
