/*
 * Tests for the home screen's rating prompt and paywall. Each test launches HomeActivity and
 * advances the main looper with idleFor or idleUntil, because dialogs and Purchases answers arrive
 * as posted tasks. It then clicks inside the latest AlertDialog that Robolectric recorded and
 * checks localData and the activities that were started. The static Purchases flags paidForTesting
 * and offeringsErrorsForTesting decide how the next purchase or offerings call answers, so each
 * test sets them before the action they affect.
 */
package com.valreno.autoblurphotobackground

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.revenuecat.purchases.Purchases
import com.valreno.autoblurphotobackground.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PremiumAndRateTest : AppTest() {

    /**
     * Fails with a cast error when no dialog has been shown or the last one shown is not an
     * AlertDialog.
     */
    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun rateRules() {
        val home = launch(HomeActivity::class.java)
        // A fresh launch does not yet ask for a rating. After three more recorded opens, both the
        // opens check and the vote check return true.
        assertFalse(home.showOpensRateDialog())
        repeat(3) { localData.incrementAppOpens() }
        assertTrue(home.showOpensRateDialog())
        assertTrue(home.showVoteRateDialog())

        // The looper is advanced by the same 100 before the latest dialog is read, so whatever
        // showRate(100) posted has run by then.
        home.showRate(100)
        idleFor(100)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(10)
        // Accepting sets rateDone, starts the market page of this package, and turns both rate
        // checks off.
        assertTrue(localData.rateDone)
        assertEquals("market://details?id=${app.packageName}", shadowOf(home).nextStartedActivity.dataString)
        assertFalse(home.showOpensRateDialog())
        assertFalse(home.showVoteRateDialog())
    }

    @Test
    fun paywallPurchaseUnpaidThenPaid() {
        val home = launch(HomeActivity::class.java)
        // The products come from a callback posted to the main looper, so the paywall check has to
        // wait for them.
        idleUntil { localData.subscriptionProducts != null }
        assertTrue(home.showPaywallDialog())

        // Opens the paywall and clicks row 0 of its list. Each idleFor lets the posted dialog, and
        // then the posted purchase answer, run.
        fun buyFirst() {
            home.launchPaywall()
            idleFor(10)
            val list = latestDialog().listView
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
            idleFor(10)
        }
        // With paidForTesting false the purchase fails: the error toast shows and premium stays
        // off.
        buyFirst()
        assertEquals(app.getString(R.string.paywall_purchase_error), ShadowToast.getTextOfLatestToast())
        assertFalse(localData.isPremium)

        Purchases.paidForTesting = true
        buyFirst()
        assertTrue(localData.isPremium)
        assertFalse(home.showPaywallDialog())
    }

    @Test
    fun productsAreFetchedAgainOnceAfterAnError() {
        // Each offerings call uses up one queued failure. With two queued, the launch fetch fails
        // and its single retry fails too. The counter is then 0 and no third call is made, so the
        // product list stays null.
        Purchases.offeringsErrorsForTesting = 2
        val home = launch(HomeActivity::class.java)
        idleFor(10)
        assertEquals(0, Purchases.offeringsErrorsForTesting)
        assertNull(localData.subscriptionProducts)

        // With one failure queued, the direct call fails and its retry succeeds. The titles then
        // come in catalogue order.
        Purchases.offeringsErrorsForTesting = 1
        home.getSubscriptionProducts()
        idleFor(10)
        assertEquals(listOf("Premium, monthly", "Premium, yearly", "Premium, for life"), localData.subscriptionProducts.map { it.title })
    }
}
