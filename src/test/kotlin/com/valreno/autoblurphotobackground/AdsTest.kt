/*
 * Robolectric tests of ad gating. They cover the home banner against its flag and premium, the
 * navigation interstitial after a return from Result, and the interstitial chain started when the
 * process comes back from the background. Ad loads are observed through log lines tagged
 * AdStandIn. Flags are changed through configure before a new HomeActivity is launched.
 */
package com.valreno.autoblurphotobackground

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.appbrain.InterstitialListener
import com.google.android.gms.ads.AdView
import com.valreno.autoblurphotobackground.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class AdsTest : AppTest() {

    private fun banner(home: HomeActivity): ViewGroup = home.findViewById(R.id.BannerLayout)

    @Test
    fun bannersFollowTheirFlagAndPremium() {
        var banner = banner(launch(HomeActivity::class.java))
        // The configuration fetched at start has the home banner on, so a non-premium Home shows
        // an AdView with the home unit id as the layout's first child.
        assertTrue(banner.isVisible)
        assertEquals(app.getString(R.string.ca_app_pub_home_banner_id), (banner.getChildAt(0) as AdView).adUnitId)

        configure { adBannerHomeAvailable = false }
        // Each case launches a fresh HomeActivity instead of rechecking the first one.
        assertFalse(banner(launch(HomeActivity::class.java)).isVisible)

        configure { adBannerHomeAvailable = true }
        localData.setIsPremium(true)
        banner = banner(launch(HomeActivity::class.java))
        assertFalse(banner.isVisible)
    }

    private fun returnFromResult(home: HomeActivity) {
        home.findViewById<View>(R.id.SelectButton).performClick()
        // The first result is the picker's Uri, which starts Result. The second is Result
        // returning with no data, which is the return to Home.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///p.png")))
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // Waiting 700 ms clears the 600 ms tap debounce, so the next performClick on SelectButton
        // is handled. It also runs any delayed work posted on the return.
        idleFor(700)
    }

    @Test
    fun navigationInterstitialFallsBackFromMaxToAdmobToAppbrain() {
        // Frequency 1 makes every navigation count qualify, since n % 1 is always 0.
        configure { adInterstitialNavigationFrequency = 1 }
        val home = launch(HomeActivity::class.java)
        returnFromResult(home)
        // The order shows each load falling through to the next network: MAX, then AdMob, then
        // AppBrain.
        assertEquals(
            listOf(
                "MAX interstitial load " + app.getString(R.string.max_navigation_interstitial_id),
                "AdMob interstitial load " + app.getString(R.string.ca_app_pub_home_interstitial_id),
                "AppBrain interstitial load"
            ),
            logged("AdStandIn").filter { it.contains("interstitial") }
        )

        localData.setIsPremium(true)
        returnFromResult(home)
        // The count is still 3: as premium, the second return loads nothing new.
        assertEquals(3, logged("AdStandIn").count { it.contains("interstitial") })
    }

    /** Earlier tests' Applications added their listeners to the process-wide owner: drop them. */
    private fun startProcessLifecycle() {
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // observerMap is a private field of LifecycleRegistry, so it is read by reflection.
        @Suppress("UNCHECKED_CAST")
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
            .get(registry) as Iterable<Map.Entry<LifecycleObserver, *>>
        // map copies the keys into a list first, so removeObserver does not change the map while
        // it is being walked. !== keeps the current listener by identity.
        observers.map { it.key }.filter { it !== BlurBackgroundApplication.lifecycleListener }.forEach(registry::removeObserver)
        // Starting the androidx-startup provider runs its initializers, which connect
        // ProcessLifecycleOwner to the app's activity callbacks.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    @Test
    fun returnFromTheBackgroundShowsOneInterstitialChain() {
        startProcessLifecycle()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        fun backgroundAndBack() {
            home.pause().stop()
            // ProcessLifecycleOwner sends ON_STOP 700 ms after the last activity stops. Waiting
            // 1000 ms lets the process really reach the background before it comes back.
            idleFor(1000)
            home.start().resume()
            idleFor(100)
        }
        val maxLoads = { logged("AdStandIn").count { it.startsWith("MAX interstitial load") } }
        assertEquals(0, maxLoads())
        backgroundAndBack()
        assertEquals(1, maxLoads())
        // The chain ends at AppBrain, the last network tried.
        assertEquals("AppBrain interstitial load", logged("AdStandIn").last())

        // With exit status true, the return loads no MAX ad.
        BlurBackgroundApplication.lifecycleListener.updateExitStatus(true)
        backgroundAndBack()
        assertEquals(1, maxLoads())

        BlurBackgroundApplication.lifecycleListener.updateExitStatus(false)
        // With no activity recorded, the return starts no MAX load either.
        BlurBackgroundApplication.lifecycleListener.activity = null
        backgroundAndBack()
        assertEquals(1, maxLoads())
        // No activity to host the paywall: dismissing the AppBrain ad skips it.
        ReflectionHelpers.getField<InterstitialListener>(
            ReflectionHelpers.getField(BlurBackgroundApplication.lifecycleListener, "interstitialAppbrainBuilder"), "listener"
        ).onDismissed(false)

        // Premium suppresses the chain on return.
        localData.setIsPremium(true)
        backgroundAndBack()
        assertEquals(1, maxLoads())
    }
}
