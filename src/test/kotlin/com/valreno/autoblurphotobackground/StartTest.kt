/*
 * Tests for the start path. The launcher intent opens SplashActivity, which counts an app open
 * and, after SPLASH_DELAY_MS, starts HomeActivity. Home then logs one push permission prompt. A
 * "result_uri" extra given to the splash is passed on to home, which starts ResultActivity for a
 * result with the same string. A recreated home does not start it again.
 */
package com.valreno.autoblurphotobackground

import android.content.Intent
import com.valreno.autoblurphotobackground.ui.home.HomeActivity
import com.valreno.autoblurphotobackground.ui.result.ResultActivity
import com.valreno.autoblurphotobackground.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun launcherShowsSplashThenHome() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = launch(SplashActivity::class.java, launcher)
        // The open is counted as soon as the splash is created, before its delay runs out.
        assertEquals(1, localData.appOpens)

        idleFor(SplashActivity.SPLASH_DELAY_MS)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        launch(HomeActivity::class.java, home)
        // Home asks for push permission exactly once on launch.
        assertEquals(listOf("push permission prompt"), logged("PushStandIn"))
    }

    @Test
    fun resultUriGoesFromSplashThroughHomeToResult() {
        val splash = launch(SplashActivity::class.java, Intent().putExtra("result_uri", "file:///picked.png"))
        idleFor(SplashActivity.SPLASH_DELAY_MS)
        // setup takes home through create, start and resume with the intent the splash started,
        // and that intent must carry result_uri on.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup()

        val result = shadowOf(home.get()).nextStartedActivityForResult.intent
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("file:///picked.png", result.getStringExtra("result_uri"))

        // The recorded starts are cleared first. The null after recreate then proves that a
        // recreated home does not reopen the result.
        shadowOf(app).clearNextStartedActivities()
        home.recreate()
        assertNull(shadowOf(home.get()).nextStartedActivityForResult)
    }
}
