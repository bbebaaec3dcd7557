/*
 * Counts each launch in LocalData, where showOpensRateDialog compares the count with
 * RATE_OPENS_THRESHOLD. It then hands control to Home after a one-second delay on the main looper.
 */
package com.valreno.autoblurphotobackground.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.valreno.autoblurphotobackground.business.data.local.LocalData
import com.valreno.autoblurphotobackground.databinding.ActivitySplashBinding
import com.valreno.autoblurphotobackground.ui.home.HomeActivity

/**
 * The launcher: shows the splash for a moment, counts the app open, then goes on to Home, handing
 * on a result_uri extra it was started with.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivitySplashBinding.inflate(layoutInflater).root)
        LocalData.getInstance(this).incrementAppOpens()

        Handler(Looper.getMainLooper()).postDelayed({
            val home = Intent(this, HomeActivity::class.java)
            intent.getStringExtra(LocalData.RESULT_EXTRA_URI)?.let { home.putExtra(LocalData.RESULT_EXTRA_URI, it) }
            startActivity(home)
            // Finishing takes the splash off the back stack, so Back from Home does not return to
            // it.
            finish()
        }, SPLASH_DELAY_MS)
    }

    companion object {
        /**
         * AppStart idles the looper for exactly this long before it expects Home to have started.
         */
        const val SPLASH_DELAY_MS = 1000L
    }
}
