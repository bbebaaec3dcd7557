/*
 * Runs the home screen. A tap on the select text or button picks one image, using the system photo
 * picker on Android 13 and up and otherwise ImagePickerActivity after a storage permission check,
 * then opens ResultActivity with that URI as the "result_uri" extra. When ResultActivity returns,
 * the navigation count goes up and either an interstitial chain or a paywall follows. The chain
 * tries MAX first, falls back to AdMob when loading or showing fails, and then falls back to
 * AppBrain. Each ad's dismissal clears the exit status and may open the paywall, and each click
 * sets the exit status.
 */
package com.valreno.autoblurphotobackground.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.core.content.ContextCompat
import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.valreno.autoblurphotobackground.BlurBackgroundApplication.Companion.lifecycleListener
import com.valreno.autoblurphotobackground.R
import com.valreno.autoblurphotobackground.business.data.local.LocalData
import com.valreno.autoblurphotobackground.databinding.ActivityHomeBinding
import com.valreno.autoblurphotobackground.ui.result.ResultActivity
import com.valreno.autoblurphotobackground.util.AdsUtil.Companion.launchBottomBanner
import com.valreno.autoblurphotobackground.util.AdsUtil.Companion.showHomeMaxInterstitialAd
import com.valreno.autoblurphotobackground.util.listeners.setExtendedClickListener
import com.valreno.autoblurphotobackground.util.ui.BlurBackgroundActivity
import com.imagepicker.ImagePickerActivity
import com.onesignal.OneSignal
import kotlin.random.Random

class HomeActivity : BlurBackgroundActivity() {

    /**
     * Set in onCreate and cleared in onDestroy, so binding throws a NullPointerException if it is
     * read outside that span.
     */
    private var _binding: ActivityHomeBinding? = null
    private val binding get() = _binding!!

    /**
     * Rebuilt on every showHomeMaxAd call, so only the latest MAX interstitial is kept and shown.
     */
    private var maxInterstitialAd: MaxInterstitialAd? = null

    /**
     * The storage permission request and the match in onRequestPermissionsResult both read this
     * same field, so the two stay in step as long as it is not reassigned.
     */
    private var REQUEST_READ_PERMISSION: Int = 0


    /**
     * Holds the loaded AdMob interstitial so its callback can be attached before show is called.
     */
    private var interstitialAd: InterstitialAd? = null


    /**
     * Shared by every AdMob interstitial. A failure to show hands over to AppBrain, the last link
     * of the fallback chain.
     */
    private val admobFullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                lifecycleListener.updateExitStatus(false)
                // The paywall gets about a one-in-two chance after an ad closes. Because &&
                // short-circuits, showPaywallDialog is consulted only when the coin flip is true.
                if (Random.nextBoolean() && showPaywallDialog()) {
                    launchPaywall()
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                showHomeAppbrainAd()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                lifecycleListener.updateExitStatus(true)
            }
        }

    /**
     * Used only on Android 13 and up. A null URI means the user backed out without choosing, which
     * shows the error toast.
     */
    private val singlePhotoPickerLauncher =
        registerForActivityResult(PickVisualMedia()) { uri ->
            if (uri != null) {
                launchResultActivity(uri)
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.home_image_error),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }

    /**
     * Runs whenever ResultActivity returns, whatever its result code, because activityResult is
     * never read.
     */
    private val resultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { activityResult ->
            LocalData.getInstance(this).incrementNavigations()
            // The ad takes priority: when showHomeMaxInterstitialAd is true, the paywall is not
            // offered here, though it can still follow the ad's dismissal.
            if (showHomeMaxInterstitialAd(this)) {
                showHomeMaxAd()
            } else if (showPaywallDialog()) {
                launchPaywall()
            }
        }

    /**
     * Only request 233 from launchImagePickerActivity is handled. Any other request code goes no
     * further than the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            233 -> onImagePickerResult(resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        lifecycleListener.attachActivity(this)

        // Whether the banner is used depends on the adBannerHomeAvailable flag in LocalData's
        // configuration.
        launchBottomBanner(
            this,
            binding.BannerLayout,
            LocalData.getInstance(this).configuration.adBannerHomeAvailable,
            getString(R.string.ca_app_pub_home_banner_id)
        )

        loadHeader(binding.HomeToolbar, true)
        loadButtons()

        // Products are fetched only while LocalData holds none.
        if (LocalData.getInstance(this).subscriptionProducts == null) {
            getSubscriptionProducts()
        }

        // When started with a result_uri extra, this goes straight to ResultActivity (once, not
        // again when recreated) and skips both the rate dialog and the push prompt.
        if (intent.hasExtra("result_uri")) {
            if (savedInstanceState == null) launchResultActivity(Uri.parse(intent.getStringExtra("result_uri")))
        } else {
            // Without a result_uri extra, a launch shows either the rate dialog or the
            // push-notification prompt, never both.
            if (showOpensRateDialog()) {
                showRate(1000)
            } else {
                OneSignal.promptForPushNotifications()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the binding lets go of the view hierarchy, so binding must not be read after
        // this point.
        _binding = null
    }

    override fun onBackPressed() {
        // Marks the back press as an exit before the default handling finishes the activity.
        lifecycleListener.updateExitStatus(true)
        super.onBackPressed()
    }

    /** Receives the result from a request for permissions  */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is read, which fits the single permission requested. An
        // empty array, as after a cancelled request, counts as a denial and shows the toast.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                REQUEST_READ_PERMISSION -> launchImagePickerActivity()
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.result_permission_error),
                Toast.LENGTH_LONG
            )
                .show()
        }
    }


    private fun loadButtons() {
        // Both views start the same picker flow.
        listOf(binding.SelectText, binding.SelectButton).forEach {
            it.setExtendedClickListener {
                onImagePickerClick()
            }
        }
    }

    private fun onImagePickerResult(resultCode: Int, data: Intent?) {
        // A cancelled picker (any result other than RESULT_OK) or a null data intent returns
        // silently, with no toast.
        if (resultCode == RESULT_OK && data != null) {
            val photoUris = data.getParcelableArrayListExtra<Parcelable>(
                "SELECTED_PHOTOS"
            )
            if (photoUris != null && photoUris.isNotEmpty()) {
                // Only the first selected URI is used; any further selections are ignored.
                launchResultActivity(photoUris.first() as Uri)
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.home_image_error),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun launchResultActivity(uri: Uri) {
        val intent = Intent(this, ResultActivity::class.java)
        // The URI travels as a string. Starting through resultLauncher is what makes the return
        // trigger the ad-or-paywall step.
        intent.putExtra("result_uri", uri.toString())
        resultLauncher.launch(intent)
    }

    private fun onImagePickerClick() {
        // Android 13 and up use the system photo picker, which needs no storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            singlePhotoPickerLauncher.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission()
        } else { // Permission has already been granted
            launchImagePickerActivity()
        }
    }

    /** The photo picker answers request 233 with "SELECTED_PHOTOS" (see onImagePickerResult). */
    private fun launchImagePickerActivity() {
        startActivityForResult(Intent(this, ImagePickerActivity::class.java), 233)
    }

    private fun checkPermission() {
        // When access is not yet granted, the picker opens only later, from
        // onRequestPermissionsResult, after the user allows it.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Request the permission
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                REQUEST_READ_PERMISSION
            )
        } else { // Permission has already been granted
            launchImagePickerActivity()
        }
    }

    private fun showHomeMaxAd() {
        // A new MAX interstitial is created on every call. loadAd at the end starts loading, and
        // onAdLoaded shows the ad right away.
        maxInterstitialAd =
            MaxInterstitialAd(
                getString(R.string.max_navigation_interstitial_id),
                this
            )
        maxInterstitialAd!!.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                maxInterstitialAd?.showAd()
            }

            // A load failure here, like a display failure below, falls back to AdMob.
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                showHomeAdmobAd()
            }

            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                showHomeAdmobAd()
            }

            // Mirrors the AdMob and AppBrain dismissal handling: clear the exit status, then maybe
            // open the paywall.
            override fun onAdHidden(ad: MaxAd) {
                lifecycleListener.updateExitStatus(false)
                if (Random.nextBoolean() && showPaywallDialog()) {
                    launchPaywall()
                }
            }

            override fun onAdClicked(ad: MaxAd) {
                lifecycleListener.updateExitStatus(true)
            }
        })
        maxInterstitialAd!!.loadAd()
    }

    private fun showHomeAdmobAd() {
        val adRequest = AdRequest.Builder().build()

        // Loads with a fresh request and shows the ad as soon as it loads. A load failure falls
        // back to AppBrain.
        InterstitialAd.load(
            this,
            getString(R.string.ca_app_pub_home_interstitial_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    showHomeAppbrainAd()
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)
                    interstitialAd = ad
                    // The callback is attached before show so that dismissal, show failure and
                    // click are all reported.
                    interstitialAd?.fullScreenContentCallback = admobFullScreenContentCallback
                    interstitialAd?.show(this@HomeActivity)
                }
            }
        )
    }


    private fun showHomeAppbrainAd() {
        // Last fallback: preload starts loading and onAdLoaded shows the ad. A load failure ends
        // the chain with no ad and no paywall.
        interstitialAppbrainBuilder = InterstitialBuilder.create()
            .setListener(object : InterstitialListener {
                override fun onDismissed(intentLaunched: Boolean) {
                    lifecycleListener.updateExitStatus(false)
                    if (Random.nextBoolean() && showPaywallDialog()) {
                        launchPaywall()
                    }
                }

                override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError?) {}
                override fun onPresented() {}
                override fun onAdLoaded() {
                    interstitialAppbrainBuilder?.show(this@HomeActivity)
                }

                override fun onClick() {
                    lifecycleListener.updateExitStatus(true)
                }
            })
            .preload(this)
    }

}
