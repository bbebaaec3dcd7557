/*
 * Decides, from LocalData's premium flag and the remote configuration, whether each ad placement
 * may show. It loads only the banner itself. For the interstitials it returns booleans, and
 * callers choose and load those ads.
 */
package com.valreno.autoblurphotobackground.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.valreno.autoblurphotobackground.business.data.local.LocalData

/** The rules for when an ad shows; a premium user never gets one. */
class AdsUtil {
    companion object {

        /** A banner for adUnitId goes into layout when available; otherwise layout is hidden. */
        fun launchBottomBanner(activity: Activity, layout: ViewGroup, isAvailable: Boolean, adUnitId: String) {
            if (isAvailable && !LocalData.getInstance(activity).isPremium) {
                val adView = AdView(activity)
                adView.adUnitId = adUnitId
                // Clearing the layout first keeps a repeated call from stacking a second AdView in
                // it.
                layout.removeAllViews()
                layout.addView(adView)
                layout.visibility = View.VISIBLE
                adView.loadAd(AdRequest.Builder().build())
            } else {
                layout.visibility = View.GONE
            }
        }

        /** The navigation interstitial is due on every adInterstitialNavigationFrequency-th return to Home. */
        fun showHomeMaxInterstitialAd(activity: Activity): Boolean {
            val localData = LocalData.getInstance(activity)
            val configuration = localData.configuration
            // The > 0 test runs before the modulo, so a zero frequency turns the ad off instead of
            // throwing ArithmeticException. With frequency 2, navigations 1 gives 1 % 2 = 1 and no
            // ad, while navigations 2 gives 0 and the ad is due. AdsTest sets frequency 1, so
            // every return qualifies.
            return !localData.isPremium && configuration.adInterstitialNavigationAvailable &&
                    configuration.adInterstitialNavigationFrequency > 0 &&
                    localData.navigations % configuration.adInterstitialNavigationFrequency == 0
        }

        /** The AdMob interstitial before a save or share: available and loaded. */
        fun showResultInterstitialAd(activity: Activity, interstitialAd: InterstitialAd?): Boolean {
            val localData = LocalData.getInstance(activity)
            // A null interstitialAd gives false even when the flag is on.
            return !localData.isPremium && localData.configuration.adInterstitialResultAvailable && interstitialAd != null
        }

        /** The AppBrain interstitial before a save or share, when the AdMob one is not shown. */
        fun showResultInterstitialAppbrainAd(activity: Activity): Boolean {
            val localData = LocalData.getInstance(activity)
            return !localData.isPremium && localData.configuration.adInterstitialResultAppbrainAvailable
        }
    }
}
