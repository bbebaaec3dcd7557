/*
 * Shared Robolectric base. A companion starts one external server process and points the app's
 * server properties at it. Each test first waits for the startup configuration to be stored, and
 * afterwards the LocalData and Purchases statics are reset. Helpers drive the main looper by time
 * or condition, fake the SDK level, launch activities, and search views, logs and dialogs for
 * text.
 */
package com.valreno.autoblurphotobackground

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.revenuecat.purchases.Purchases
import com.valreno.autoblurphotobackground.business.data.local.LocalData
import com.valreno.autoblurphotobackground.business.model.BlurBackgroundConfiguration
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * The host's part for every test: the stand-in servers from stubs/ on a free local port, the app
 * pointed at them, and the app's stored state cleared between tests (Robolectric keeps statics).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: BlurBackgroundApplication get() = RuntimeEnvironment.getApplication() as BlurBackgroundApplication
    val localData: LocalData get() = LocalData.getInstance(app)

    /** The configuration fetch of the app's start has been stored. */
    @Before
    fun awaitConfiguration() {
        // Waiting here means tests see the served configuration, not the class defaults.
        idleUntil { PreferenceManager.getDefaultSharedPreferences(app).contains("bgr_configuration") }
    }

    @After
    fun clearStatics() {
        // Nulling these static fields by reflection makes the next LocalData.getInstance start
        // from scratch. Otherwise it would reuse the previous test's Application and values.
        listOf("instance", "configuration", "subscriptionProducts").forEach {
            LocalData::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        Purchases.paidForTesting = false
        Purchases.offeringsErrorsForTesting = 0
    }

    /** Runs the main looper, with the servers' threads, until the condition holds. */
    fun idleUntil(condition: () -> Boolean) {
        // 400 rounds with a 25 ms sleep give about ten seconds before failing. The sleep lets real
        // threads, such as the server process and Retrofit's workers, make progress, while idle
        // runs the main-thread callbacks they post.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    /**
     * Advances Robolectric's clock, SystemClock included, and runs tasks that fall due in that
     * span, such as postDelayed work. It also moves past the click debounce window.
     */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the block as if on an older Android version. */
    fun atSdk(sdk: Int, block: () -> Unit) {
        val real = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is set through ReflectionHelpers. The finally
        // block restores it even when the block fails an assertion.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        try {
            block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real)
        }
    }

    /**
     * setup runs create, start and resume, then makes the window visible.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    fun logged(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** A text shown anywhere in the activity's window (a Snackbar's, say). */
    fun Activity.shows(text: Int): Boolean = window.decorView.shows(getString(text))

    /** The latest dialog is showing, with this text. */
    fun dialogShows(text: Int): Boolean =
        ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.shows(app.getString(text)) } ?: false

    /**
     * Searches depth-first: a TextView matches on exact text, and a group matches when any child
     * does.
     */
    private fun View.shows(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).shows(text) }
        else -> false
    }

    /** The served configuration, changed by the block, stored as if fetched. */
    fun configure(change: BlurBackgroundConfiguration.() -> Unit) {
        // Assigning the changed object back goes through the configuration setter, so it is stored
        // as a fetch would store it.
        localData.configuration = localData.configuration.apply(change)
    }

    companion object {
        const val MAX_UPLOAD = 200_000

        private var server: Process? = null

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Once a process has started, later calls reuse it.
            if (server != null) return
            val java = File(System.getProperty("java.home"), "bin/java").path
            // Port 0 lets the server pick a free port. The java launcher runs the .java source
            // file directly, and redirectErrorStream merges stderr so a single reader sees all
            // output.
            val process = ProcessBuilder(java, "-Dmax.upload=$MAX_UPLOAD", "stubs/server/StubServer.java", "0")
                .redirectErrorStream(true).start()
            // The port is the last word of the first output line; readLine blocks until that line
            // arrives.
            val port = process.inputStream.bufferedReader().readLine().substringAfterLast(' ')
            System.setProperty("bgremover.endpoint", "http://127.0.0.1:$port")
            System.setProperty("sashido.server", "http://127.0.0.1:$port")
            // Destroys the server process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            server = process
        }
    }
}
