/*
 * Base activity for the screens' shared behaviour, driven by LocalData. It covers toolbar setup,
 * rate and confetti prompts gated by stored flags and counts, loading and selling RevenueCat
 * subscription packages, and handing images to a separate background-remover app or its store
 * listing. Callers check the show… predicates first, then call the matching launcher.
 * getSubscriptionProducts must have stored packages before showPaywallDialog can be true. A
 * successful purchase sets isPremium, which also silences every AdsUtil ad.
 */
package com.valreno.autoblurphotobackground.util.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.appbrain.InterstitialBuilder
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.valreno.autoblurphotobackground.R
import com.valreno.autoblurphotobackground.business.data.local.LocalData
import com.valreno.autoblurphotobackground.business.data.remote.bgremover.BlurBackgroundClient
import java.util.concurrent.TimeUnit
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.xml.KonfettiView

/** The screens' common parts: header, vote, rate prompt, confetti, paywall and premium. */
open class BlurBackgroundActivity : AppCompatActivity() {

    /**
     * Starts as null; this class never assigns it.
     */
    var interstitialAppbrainBuilder: InterstitialBuilder? = null

    /** The toolbar becomes the action bar; off Home it shows the up arrow. */
    fun loadHeader(toolbar: Toolbar, isHome: Boolean) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(!isHome)
    }

    fun vote(rate: String) {
        BlurBackgroundClient.vote(rate)
    }

    /** Not rated yet, and the app has been opened RATE_OPENS_THRESHOLD times or more. */
    fun showOpensRateDialog(): Boolean {
        val localData = LocalData.getInstance(this)
        // SplashActivity increments appOpens on every launch. With the threshold of 3, the prompt
        // becomes due on the third open and stays due until rateDone is set.
        return !localData.rateDone && localData.appOpens >= RATE_OPENS_THRESHOLD
    }

    fun showVoteRateDialog(): Boolean = !LocalData.getInstance(this).rateDone

    /** After delay ms, the rate dialog: "rate" opens the store page and records it, "later" closes. */
    fun showRate(delay: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            // The delayed task may run after the user has left the screen, and a dialog cannot
            // attach its window to a finishing activity.
            if (!isFinishing) {
                AlertDialog.Builder(this)
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_now) { _, _ ->
                        LocalData.getInstance(this).rateDone = true
                        // rateDone is set before the store opens, so both rate predicates turn
                        // false from this tap on.
                        openStorePage(packageName)
                    }
                    .setNegativeButton(R.string.rate_later, null)
                    .show()
            }
        }, delay)
    }

    fun showConfettiDialog(): Boolean = !LocalData.getInstance(this).confettiDone

    /** A short confetti burst over the screen. */
    fun showConfetti() {
        // The view is added to the decor view so it draws above all content. The burst starts 50%
        // across and 30% down, spreads through all 360 degrees, and emits up to 100 particles over
        // one second.
        val konfettiView = KonfettiView(this)
        (window.decorView as ViewGroup).addView(
            konfettiView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        konfettiView.start(
            Party(
                spread = 360,
                position = Position.Relative(0.5, 0.3),
                emitter = Emitter(duration = 1, TimeUnit.SECONDS).max(100)
            )
        )
        // Once set, showConfettiDialog returns false for good.
        LocalData.getInstance(this).confettiDone = true
    }

    /** Stores the current offering's packages; an error retries once. */
    fun getSubscriptionProducts() {
        // The first call's error lambda issues the second request, and that attempt's errors go to
        // RetryGetSubscriptionProductsCallback. The fetch is asynchronous, which is why HomeTest
        // waits for subscriptionProducts to become non-null.
        Purchases.sharedInstance.getOfferingsWith({
            Purchases.sharedInstance.getOfferingsWith(RetryGetSubscriptionProductsCallback, ::storeSubscriptionProducts)
        }, ::storeSubscriptionProducts)
    }

    private fun storeSubscriptionProducts(offerings: Offerings) {
        // A null current offering leaves any packages stored earlier in place.
        offerings.current?.let { LocalData.getInstance(this).subscriptionProducts = it.availablePackages }
    }

    fun showPaywallDialog(): Boolean {
        val localData = LocalData.getInstance(this)
        // isNullOrEmpty covers both a fetch that has not finished and an offering with no
        // packages.
        return !localData.isPremium && !localData.subscriptionProducts.isNullOrEmpty()
    }

    /** Lists the stored packages; choosing one purchases it, and a paid purchase makes the user premium. */
    fun launchPaywall() {
        // Returns without a dialog when no packages were stored.
        val products = LocalData.getInstance(this).subscriptionProducts ?: return
        // The click index maps straight back into products because the labels are built from that
        // list, in order.
        AlertDialog.Builder(this)
            .setTitle(R.string.paywall_title)
            .setItems(products.map { "${it.title}: ${it.price}" }.toTypedArray()) { _, which -> purchase(products[which]) }
            .setNegativeButton(R.string.rate_later, null)
            .show()
    }

    private fun purchase(product: Package) {
        // Any failure ends in the error toast; only onSuccess touches the premium flag.
        Purchases.sharedInstance.purchasePackageWith(this, product,
            onError = { _, _ -> Toast.makeText(this, R.string.paywall_purchase_error, Toast.LENGTH_LONG).show() },
            onSuccess = { LocalData.getInstance(this).setIsPremium(true) })
    }

    /** Hands the image to the background-remover app, or opens its store page when it is missing. */
    fun launchBackgroundRemoverActivity(uri: Uri) {
        val remover = getString(R.string.background_remover_package)
        // openStorePage returns Unit, so the elvis both opens the store and returns when the
        // remover app is not installed.
        val intent = packageManager.getLaunchIntentForPackage(remover) ?: return openStorePage(remover)
        intent.putExtra(LocalData.RESULT_EXTRA_URI, uri.toString())
        // FLAG_GRANT_READ_URI_PERMISSION applies to the Uri in data or clipData, not to string
        // extras. The clip carries the read grant, and the extra carries the address.
        intent.clipData = ClipData.newRawUri(null, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }

    private fun openStorePage(packageName: String) {
        try {
            // The store app handles market:. When no app does, ActivityNotFoundException switches
            // to the store's web page.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    companion object {
        const val RATE_OPENS_THRESHOLD = 3
    }
}
