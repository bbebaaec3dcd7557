/*
 * Shows a picked photo, uploads it for background removal, then lays the returned cut-out over a
 * blurred copy of the original that the user can tune, save or share. onCreate sets up the banner,
 * preloads an interstitial, wires the buttons and starts loadImage, whose upload outcome returns
 * through the BlurBackgroundClientActions callbacks this activity implements. isBackDisabled
 * blocks back from the start of loadImage until an error arrives or the success fade-out ends.
 * Save and share both go through an API-level permission check, then an optional AdMob or AppBrain
 * interstitial, and only after that ad closes or fails is the result layout captured and written.
 */
package com.valreno.autoblurphotobackground.ui.result

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.slider.Slider
import com.google.android.material.snackbar.Snackbar
import com.valreno.autoblurphotobackground.BlurBackgroundApplication
import com.valreno.autoblurphotobackground.R
import com.valreno.autoblurphotobackground.business.data.local.LocalData
import com.valreno.autoblurphotobackground.business.data.remote.bgremover.BlurBackgroundClient
import com.valreno.autoblurphotobackground.business.data.remote.bgremover.BlurBackgroundClientActions
import com.valreno.autoblurphotobackground.databinding.ActivityResultBinding
import com.valreno.autoblurphotobackground.util.AdsUtil
import com.valreno.autoblurphotobackground.util.ImageUtil
import com.valreno.autoblurphotobackground.util.listeners.setExtendedClickListener
import com.valreno.autoblurphotobackground.util.ui.BlurBackgroundActivity
import java.io.File
import jp.wasabeef.glide.transformations.BlurTransformation
import retrofit.mime.TypedFile

class ResultActivity : BlurBackgroundActivity(), BlurBackgroundClientActions {

    /**
     * Cleared in onDestroy; reading binding after that throws NullPointerException, which is what
     * the NullPointerException catches in the error callbacks and in save/share absorb.
     */
    private var _binding: ActivityResultBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in loadImage before the upload, so updateBlurImage and the background remover redirect,
     * which run only after that, can read it.
     */
    private lateinit var imagePicked: Uri
    /**
     * These codes double as redirect codes in the ad callbacks, telling them whether to run
     * saveImage or shareImage once the ad is gone.
     */
    val REQUEST_WRITE_FOR_SAVE_PERMISSION = 1
    val REQUEST_WRITE_FOR_SHARE_PERMISSION = 2

    //Disable back (nor, actionbar, or home button) if it's loading
    private var isBackDisabled = false
    /**
     * True after a successful save and false again whenever the blur changes, so the same output
     * is saved at most once per blur setting.
     */
    private var isSaveDisabled = false

    /**
     * Null until a load succeeds, and set back to null after the ad is dismissed or fails to show,
     * before the next one is loaded.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        BlurBackgroundApplication.lifecycleListener.attachActivity(this)
        loadHeader(binding.HomeToolbar, false)

        //load ads
        AdsUtil.launchBottomBanner(
            this,
            binding.BannerLayout,
            LocalData.getInstance(this).configuration.adBannerResultAvailable,
            getString(R.string.ca_app_pub_result_banner_id)
        )
        // Loaded up front so an ad can be ready by the time the user taps save or share.
        loadResultInterstitialAd()

        loadButtons()
        loadImage()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button goes through onBackPressed, so it obeys the same loading lock
        // and blur-panel rule as the system back.
        if (item.itemId == android.R.id.home) onBackPressed() //Handle back
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isBackDisabled) return //Do not allow back when loading

        // An open blur panel is closed first; only a second back leaves the screen.
        if (binding.BlurLayout.visibility == View.VISIBLE) binding.BlurLayout.visibility = View.GONE
        else super.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request asks for one permission, so only the first result is checked; an empty
        // array, as from a cancelled dialog, is treated as a denial and shows the indefinite
        // snackbar. A grant with any other request code does nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_WRITE_FOR_SAVE_PERMISSION) onSavePermissionGranted()
            else if (requestCode == REQUEST_WRITE_FOR_SHARE_PERMISSION) onSharePermissionGranted()
        } else { //SHOW SNACKBAR ERROR
            Snackbar.make(
                binding.ContentLayout,
                getString(R.string.result_permission_error),
                Snackbar.LENGTH_INDEFINITE
            ).show()
        }
    }

    //Background removed success from remote API
    //Show custom loading when displaying each layout (image picked (loading) and image result)
    override fun onRemoveBackgroundSuccess(image: Bitmap) {

        //Add default blur (small)
        binding.BlurSlider.value = 5f
        // 13 is what updateBlurValue yields for slider position 5 (3 × 5 − 2), so the starting
        // blur matches the slider set just above.
        updateBlurImage(13)

        binding.ResultImage.setImageBitmap(image)
        binding.ResultImage.isVisible = true
        binding.BlurryImage.isVisible = true
        // The loading layout disappears at once, while the original preview in SelectImage stays
        // on top until its fade-out finishes.
        binding.LoadingLayout.isVisible = false

        //Animate to remove loading layout
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Back and the bottom actions are released only when the fade ends, so the screen
                // stays locked for the length of the animation.
                isBackDisabled = false
                binding.SelectImage.isVisible = false
                binding.BottomLayout.isVisible = true
                binding.RateLayout.visibility = View.VISIBLE
                if (showConfettiDialog()) showConfetti()
            }
        })
        binding.SelectImage.startAnimation(animation)
    }

    //Size error from remove bg API
    override fun onRemoveBackgroundSizeError() {
        // The flag is cleared before any view is touched, so back is released even if the binding
        // throws because the activity is already destroyed.
        isBackDisabled = false
        try {
            binding.LoadingLayout.isVisible = false
            Snackbar.make(
                binding.ContentLayout, getString(R.string.result_server_size_error),
                Snackbar.LENGTH_INDEFINITE
            ).show()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    //Generic error from remove bg API
    override fun onRemoveBackgroundGenericError() {
        isBackDisabled = false
        try {
            binding.LoadingLayout.isVisible = false
            Snackbar.make(
                binding.ContentLayout, getString(R.string.result_server_generic_error),
                Snackbar.LENGTH_INDEFINITE
            ).show()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    //Buttons logic
    private fun loadButtons() {
        // Read once when the buttons are wired; a later configuration change does not show or hide
        // the button on this screen.
        val isBgRemoverButtonVisible =
            LocalData.getInstance(this).configuration.backgroundRemoverButtonAvailable
        binding.apply {
            UpdateBackgroundLayout.setExtendedClickListener {
                binding.BlurLayout.isVisible = true
            }
            SaveLayout.setExtendedClickListener {
                // Taps are ignored while the current output has already been saved.
                if (!isSaveDisabled) onSaveClick()
            }
            ShareLayout.setExtendedClickListener { onShareClick() }

            //Background remover redirect
            if (isBgRemoverButtonVisible) {
                BGRemoverLayout.isVisible = true
                BGRemoverLayout.setExtendedClickListener{ onBackgroundRemoverClick() }
            } else BGRemoverLayout.isVisible = false

            //Rate
            HappyImage.setExtendedClickListener {
                // Greying the other face and removing both listeners makes the vote one-shot for
                // this activity instance.
                vote("good")
                SadImage.setColorFilter(Color.argb(150, 200, 200, 200))
                HappyImage.setOnClickListener(null)
                SadImage.setOnClickListener(null)

                // Only a good vote can lead on: the rate prompt comes first, and the paywall only
                // when the rate prompt is not due; a bad vote leads to neither.
                if (showVoteRateDialog()) showRate(500)
                else if (showPaywallDialog()) launchPaywall()
            }
            SadImage.setExtendedClickListener {
                vote("bad")
                HappyImage.setColorFilter(Color.argb(150, 200, 200, 200))
                HappyImage.setOnClickListener(null)
                SadImage.setOnClickListener(null)
            }

            //Background effects
            BlurCloseLayout.setExtendedClickListener { binding.BlurLayout.isVisible = false }
            BlurSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {}
                // The blur is applied when the finger lifts rather than on every drag step, so
                // Glide reloads once per gesture.
                override fun onStopTrackingTouch(slider: Slider) { updateBlurValue(slider.value) }
            })
        }
    }

    /**
     * Maps slider positions 1 to 9 onto blur radii 3n − 2, for example 1 → 1, 5 → 13, 9 → 25; any
     * other value falls back to 13.
     */
    private fun updateBlurValue(sliderValue: Float) {
        updateBlurImage(
            when (sliderValue) {
                1f -> 1
                2f -> 4
                3f -> 7
                4f -> 10
                5f -> 13
                6f -> 16
                7f -> 19
                8f -> 22
                9f -> 25
                else -> 13
            }
        )
        // A new blur means a different image, so the save button is enabled again.
        updateSaveButtonStatus(false)
    }

    //load image
    private fun loadImage() {
        // Back stays locked from here until this method finds no path, an error callback fires, or
        // the success fade-out ends.
        isBackDisabled = true
        imagePicked = Uri.parse(intent.getStringExtra("result_uri"))
        Glide.with(this).load(imagePicked).into(binding.SelectImage)

        // Runs 250 ms later on the main thread, after the preview load into SelectImage has been
        // queued.
        Handler(Looper.getMainLooper()).postDelayed({

            val path = ImageUtil.getRealPath(imagePicked, contentResolver)
            // Without a readable file path nothing is uploaded and the generic server error is
            // shown instead.
            if (path != null) {

                // getType may return null (a file: Uri), which TypedFile rejects; the upload then
                // goes without an image type.
                val type = contentResolver.getType(imagePicked) ?: "application/octet-stream"
                val previewFile = TypedFile(type, File(path))
                // The activity is passed as the receiver of the success and error callbacks above;
                // the loading layout is shown right after the request is dispatched.
                BlurBackgroundClient.removeBackground(previewFile, this)
                binding.LoadingLayout.isVisible = true

            } else {
                isBackDisabled = false
                Snackbar.make(
                    binding.ContentLayout,
                    getString(R.string.result_server_generic_error),
                    Snackbar.LENGTH_INDEFINITE
                ).show()
            }

        }, 250) //250 milliseconds
    }

    private fun onBackgroundRemoverClick() {
        launchBackgroundRemoverActivity(imagePicked)
    }

    private fun onSavePermissionGranted() {
        // The download is counted before any ad or write, so it is counted even if the save later
        // fails.
        LocalData.getInstance(this).incrementDownloads()
        // AdMob is tried first and AppBrain second; in either ad path the save runs from the ad's
        // callbacks, and with no ad it runs immediately.
        if (AdsUtil.showResultInterstitialAd(this, interstitialAd))
            showResultAd(REQUEST_WRITE_FOR_SAVE_PERMISSION)
        else if (AdsUtil.showResultInterstitialAppbrainAd(this))
            showResultAppbrainAd(REQUEST_WRITE_FOR_SAVE_PERMISSION)
        else saveImage()
    }

    private fun onSharePermissionGranted() {
        // Same order as the save path, but the pending action after the ad is shareImage.
        LocalData.getInstance(this).incrementDownloads()
        if (AdsUtil.showResultInterstitialAd(this, interstitialAd))
            showResultAd(REQUEST_WRITE_FOR_SHARE_PERMISSION)
        else if (AdsUtil.showResultInterstitialAppbrainAd(this))
            showResultAppbrainAd(REQUEST_WRITE_FOR_SHARE_PERMISSION)
        else shareImage()
    }

    /**
     * Called directly or from the ad callbacks once an interstitial closes or fails.
     */
    internal fun saveImage() {
        try {
            binding.ResultLayout.setDrawingCacheEnabled(true)
            binding.ResultLayout.buildDrawingCache()
            // Captures ResultLayout as currently drawn, so the saved image is the cut-out over the
            // blurred copy at the chosen strength, not the server bitmap alone.
            val bitmap = binding.ResultLayout.getDrawingCache()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //SAVE IMAGE (API 29 AND ABOVE)
                // The Q and above and the legacy helpers are both treated as successful when they
                // return a non-null Uri; only then is the save button greyed out.
                if (ImageUtil.saveImage(this, bitmap, contentResolver) != null) {
                    updateSaveButtonStatus(true)
                }
            } else { //SAVE IMAGE (BELOW API 29)
                if (ImageUtil.saveImageLegacy(this, bitmap, contentResolver) != null) {
                    updateSaveButtonStatus(true)
                }
            }
            binding.ResultLayout.setDrawingCacheEnabled(false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the same layout capture through the save helpers with a true flag, then hands the
     * returned Uri to a share chooser.
     */
    internal fun shareImage() {
        try {
            binding.ResultLayout.setDrawingCacheEnabled(true)
            binding.ResultLayout.buildDrawingCache()
            val bitmap = binding.ResultLayout.getDrawingCache()

            var uri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //SAVE IMAGE (API 29 AND ABOVE)
                uri = ImageUtil.saveImage(this, bitmap, contentResolver, true)
            } else {
                uri = ImageUtil.saveImageLegacy(this, bitmap, contentResolver, true)
            }

            // When the helper returns null no chooser opens and nothing is reported to the user.
            uri?.let {
                val shareIntent = Intent(Intent.ACTION_SEND)

                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, it)
                startActivity(Intent.createChooser(shareIntent, "Share Image"))
            }
            binding.ResultLayout.setDrawingCacheEnabled(false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onSaveClick() {
        // From API 33 WRITE_EXTERNAL_STORAGE is not requested at all; from 23 to 32 it is checked
        // and requested at runtime; below 23 it is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) onSavePermissionGranted()
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //ASK FOR RUNTIME PERMISSIONS (API 23 TO 32)
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) onSavePermissionGranted() //PERMISSION GRANTED
            else requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_FOR_SAVE_PERMISSION
            )
        } else onSavePermissionGranted() //NO RUNTIME PERMISSION NECESSARY (BELOW API 23)
    }

    private fun onShareClick() {
        // Same permission ladder as onSaveClick, ending in the share flow and using the share
        // request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) onSharePermissionGranted()
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //ASK FOR RUNTIME PERMISSIONS (API 23 TO 32)
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) onSharePermissionGranted() //PERMISSION GRANTED
            else requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_FOR_SHARE_PERMISSION
            )
        } else onSharePermissionGranted() //NO RUNTIME PERMISSION NECESSARY (BELOW API 23)
    }

    private fun loadResultInterstitialAd() {
        // When the configuration disables the result interstitial, interstitialAd stays null and
        // save/share never reach showResultAd through AdMob.
        if (LocalData.getInstance(this).configuration.adInterstitialResultAvailable) {
            val adRequest = AdRequest.Builder().build()
            // The callback either stores the loaded ad or clears the field, so interstitialAd only
            // ever holds a successfully loaded ad.
            InterstitialAd.load(this, getString(R.string.ca_app_pub_result_interstitial_id), adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                }
            )
        }
    }

    private fun showResultAd(redirect: Int) {
        if (interstitialAd != null) {
            // The callback is attached before show so that both dismissal and a failure to show
            // continue into the pending save or share.
            interstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    loadResultInterstitialAd()
                    if (redirect == REQUEST_WRITE_FOR_SAVE_PERMISSION) saveImage()
                    else if (redirect == REQUEST_WRITE_FOR_SHARE_PERMISSION) shareImage()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    // Exit status is set true when the ad is clicked and reset to false when the
                    // ad is dismissed.
                    BlurBackgroundApplication.lifecycleListener.updateExitStatus(true)
                }

                override fun onAdDismissedFullScreenContent() {
                    BlurBackgroundApplication.lifecycleListener.updateExitStatus(false)
                    // The shown ad is dropped and a fresh one requested, so a later save or share
                    // can show another interstitial.
                    interstitialAd = null
                    loadResultInterstitialAd() //preload next one after dismissed
                    if (redirect == REQUEST_WRITE_FOR_SAVE_PERMISSION) saveImage()
                    else if (redirect == REQUEST_WRITE_FOR_SHARE_PERMISSION) shareImage()
                }
            }
            interstitialAd!!.show(this)
        }
    }

    private fun showResultAppbrainAd(redirect: Int) {
        // The AppBrain ad is preloaded and shown from onAdLoaded, so it appears only once loaded;
        // a load failure or a dismissal, clicked or not, runs the pending save or share directly.
        interstitialAppbrainBuilder = InterstitialBuilder.create()
            .setListener(object : InterstitialListener {
                override fun onClick() {
                    BlurBackgroundApplication.lifecycleListener.updateExitStatus(true)
                }

                override fun onAdLoaded() {
                    interstitialAppbrainBuilder?.show(this@ResultActivity)
                }

                override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError?) {
                    if (redirect == REQUEST_WRITE_FOR_SAVE_PERMISSION) saveImage()
                    else if (redirect == REQUEST_WRITE_FOR_SHARE_PERMISSION) shareImage()
                }

                override fun onDismissed(clicked: Boolean) {
                    BlurBackgroundApplication.lifecycleListener.updateExitStatus(false)
                    if (redirect == REQUEST_WRITE_FOR_SAVE_PERMISSION) saveImage()
                    else if (redirect == REQUEST_WRITE_FOR_SHARE_PERMISSION) shareImage()
                }

                override fun onPresented() {

                }

            }).preload(this)
    }

    //SAVE BUTTON UI LOGIC
    private fun updateSaveButtonStatus(isSaved: Boolean) {
        // The flag and the grey tint change together, so a greyed save button always means taps
        // are being ignored.
        isSaveDisabled = isSaved
        if (isSaved) {
            binding.SaveImage.setColorFilter(Color.argb(150, 200, 200, 200))
            binding.SaveText.setTextColor(ContextCompat.getColor(this, R.color.grey))
        } else {
            binding.SaveImage.colorFilter = null
            binding.SaveText.setTextColor(ContextCompat.getColor(this, R.color.black))
        }
    }

    //UPDATE BLUR
    private fun updateBlurImage(blurValue: Int) {
        // Always blurs the original picked image, not the cut-out, with the given radius and a
        // second parameter of 3, and draws it into BlurryImage beneath the result.
        Glide.with(this).load(imagePicked).apply(
            RequestOptions.bitmapTransform(
                BlurTransformation(blurValue, 3)
            )
        ).into(binding.BlurryImage)
    }
}
