/*
 * Drives the manifest's launcher intent through SplashActivity's delay into HomeActivity, then
 * renders Home's window into a PNG.
 */
package com.valreno.autoblurphotobackground

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.startup.InitializationProvider
import com.valreno.autoblurphotobackground.ui.splash.SplashActivity
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, with Robolectric as its host (not part of the test suite): `mvn test
 * -Dtest=AppStart`. The stand-in servers run from stubs/ (AppTest); the Application comes from the
 * manifest; the host starts the manifest's providers and launcher activity, lets the splash go on
 * to Home and writes a screenshot of the screen to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Lets Splash's postDelayed task run, so its startActivity call for Home is recorded.
        idleFor(SplashActivity.SPLASH_DELAY_MS)
        val home = start(shadowOf(splash).nextStartedActivity)
        idleFor(1500)

        val screen = home.window.decorView
        // NATIVE graphics mode makes draw produce real pixels. The decor view was laid out during
        // setup, so its size is known.
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        File("target/screenshot.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${home.javaClass.simpleName}; screenshot in target/screenshot.png")
    }

    private fun start(intent: android.content.Intent): Activity =
        launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
}
