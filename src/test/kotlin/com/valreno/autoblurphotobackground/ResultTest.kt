/*
 * Tests for ResultActivity. It is fed a generated photo, an oversized file, a non-image or an
 * unserved Uri, and the tests check the removal result and error messages, the blur slider, save,
 * share, voting and the store button. GraphicsMode NATIVE gives bitmaps real pixels, so getPixel
 * and sameAs can compare images. The helpers build on one another: photo writes the input, result
 * launches the screen with the "result_uri" extra, removed waits until both images are drawn, and
 * slide drives the slider as a finished drag would. Saves and shares are observed through the
 * shadow ContentResolver's recorded inserts and registered output streams.
 */
package com.valreno.autoblurphotobackground

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.renderscript.RSRuntimeException
import android.renderscript.RenderScript
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.core.view.isVisible
import com.google.android.material.slider.Slider
import com.valreno.autoblurphotobackground.ui.result.ResultActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ResultTest.NoRenderScript::class])
class ResultTest : AppTest() {

    /** RenderScript does nothing on the host; without it the blur takes its own FastBlur path. */
    @Implements(RenderScript::class)
    class NoRenderScript {
        companion object {
            @Implementation
            @JvmStatic
            fun create(context: Context): RenderScript = throw RSRuntimeException("no RenderScript on the host")
        }
    }

    /** A white photo with a red square in the middle. */
    private fun photo(): File {
        // The image is 60 by 60, with red only at x and y from 20 to 39. The whole border stays
        // white, and the square is clear of it. The tests read (2,2) as background and (30,30) as
        // subject because of this layout.
        val bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        for (x in 20 until 40) for (y in 20 until 40) bitmap.setPixel(x, y, Color.RED)
        // Written as PNG to the same cacheDir path each time, so every call replaces the previous
        // file.
        return File(app.cacheDir, "photo.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    private fun result(uri: Uri): ResultActivity {
        // Returns after 250 of looper time, so the caller sees the screen after its first queued
        // steps.
        val activity = launch(ResultActivity::class.java, Intent().putExtra("result_uri", uri.toString()))
        idleFor(250)
        return activity
    }

    private fun ResultActivity.view(id: Int): View = findViewById(id)

    /**
     * Null when the ImageView has no drawable or a drawable that is not a BitmapDrawable. The
     * waits use this to tell that nothing has been drawn yet.
     */
    private fun ResultActivity.bitmap(id: Int): Bitmap? = ((view(id) as ImageView).drawable as? BitmapDrawable)?.bitmap

    /** The cut-out is shown and the fade-out is over. */
    private fun removed(): ResultActivity {
        val activity = result(Uri.fromFile(photo()))
        idleUntil { activity.view(R.id.ResultImage).isVisible && activity.bitmap(R.id.BlurryImage) != null }
        idleFor(600)
        return activity
    }

    /**
     * Setting value alone does not fire the touch listeners. The listener list is read by
     * reflection from Slider's superclass, and each listener gets onStopTrackingTouch, as at the
     * end of a real drag.
     */
    private fun ResultActivity.slide(value: Float) {
        val slider = view(R.id.BlurSlider) as Slider
        slider.value = value
        @Suppress("UNCHECKED_CAST")
        val listeners = Slider::class.java.superclass.getDeclaredField("touchListeners").apply { isAccessible = true }
            .get(slider) as List<Slider.OnSliderTouchListener>
        listeners.forEach { it.onStopTrackingTouch(slider) }
    }

    @Test
    fun removalShowsTheCutOutOverTheBlurredPhoto() {
        val activity = result(Uri.fromFile(photo()))
        // Right after launch the loading layout shows. Back does not finish the activity while the
        // removal is running.
        assertTrue(activity.view(R.id.LoadingLayout).isVisible)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        idleUntil { activity.view(R.id.ResultImage).isVisible }
        val cutOut = activity.bitmap(R.id.ResultImage)!!
        // Alpha 0 at (2,2), in the white border, and opaque red at (30,30), inside the square,
        // show that only the background was removed.
        assertEquals(0, Color.alpha(cutOut.getPixel(2, 2)))
        assertEquals(Color.RED, cutOut.getPixel(30, 30))
        assertFalse(activity.view(R.id.LoadingLayout).isVisible)

        // The 600 lets the fade finish. The bottom bar then shows, SelectImage is hidden, confetti
        // is recorded, and the up button finishes the screen.
        idleFor(600)
        assertTrue(activity.view(R.id.BottomLayout).isVisible)
        assertFalse(activity.view(R.id.SelectImage).isVisible)
        assertTrue(localData.confettiDone)
        val bar = activity.supportActionBar!!
        assertTrue(bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun removalErrorsShowTheirMessages() {
        // One thousand bytes past MAX_UPLOAD must come back as the size error message, with the
        // loading layout hidden.
        val big = File(app.cacheDir, "big.png").apply { writeBytes(ByteArray(MAX_UPLOAD + 1000)) }
        var activity = result(Uri.fromFile(big))
        idleUntil { activity.shows(R.string.result_server_size_error) }
        assertFalse(activity.view(R.id.LoadingLayout).isVisible)

        // Bytes that are no image give the generic error. A content Uri that no provider serves
        // gives it too, and already within the 250 that result idles, so no wait is needed.
        val text = File(app.cacheDir, "text.png").apply { writeText("no image") }
        activity = result(Uri.fromFile(text))
        idleUntil { activity.shows(R.string.result_server_generic_error) }

        activity = result(Uri.parse("content://nowhere/1"))
        assertTrue(activity.shows(R.string.result_server_generic_error))

        // A size error that comes after the screen is gone is dropped.
        Robolectric.buildActivity(ResultActivity::class.java, Intent().putExtra("result_uri", "content://nowhere/1"))
            .setup().destroy().get().onRemoveBackgroundSizeError()
    }

    @Test
    fun blurPanelAndSliderTable() {
        val activity = removed()
        // UpdateBackgroundLayout opens the blur panel. Back first closes the panel instead of
        // finishing the activity.
        activity.view(R.id.UpdateBackgroundLayout).performClick()
        assertTrue(activity.view(R.id.BlurLayout).isVisible)
        activity.onBackPressed()
        assertFalse(activity.view(R.id.BlurLayout).isVisible)
        assertFalse(activity.isFinishing)

        // Going to 6 and back to 5 must produce a new bitmap each time. The bitmap for 5 must
        // equal the first one pixel for pixel, so the same level always gives the same blur.
        val atFive = activity.bitmap(R.id.BlurryImage)!!
        activity.slide(6f)
        // The wait compares identity with !==, because each level sets a new Bitmap object. sameAs
        // then compares pixels.
        idleUntil { activity.bitmap(R.id.BlurryImage).let { it != null && it !== atFive } }
        val atSix = activity.bitmap(R.id.BlurryImage)!!
        assertFalse(atSix.sameAs(atFive))
        activity.slide(5f)
        idleUntil { activity.bitmap(R.id.BlurryImage).let { it != null && it !== atSix } }
        assertTrue(activity.bitmap(R.id.BlurryImage)!!.sameAs(atFive))
    }

    /** The host's gallery: the stream behind the Uri that the next MediaStore insert returns. */
    private fun gallery(): ByteArrayOutputStream {
        val stream = ByteArrayOutputStream()
        // With the id counter at 0, the next insert returns the Uri ending in /1. That is the Uri
        // whose stream is registered here, so the saved bytes land in the returned stream.
        shadowOf(app.contentResolver).setNextDatabaseIdForInserts(0)
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), stream)
        return stream
    }

    @Test
    fun saveInsertsIntoTheGalleryAndGreysSave() {
        val activity = removed()
        val saved = gallery()
        activity.view(R.id.SaveLayout).performClick()
        // A save inserts exactly one PNG row into external images and counts one download.
        idleUntil { shadowOf(app.contentResolver).insertStatements.isNotEmpty() }
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals(1, localData.downloads)
        // Bytes 1 to 3 of any PNG file spell "PNG", so this checks that PNG data reached the
        // stream.
        assertEquals("PNG", String(saved.toByteArray(), 1, 3))
        // A save also starts an interstitial load, which shows up under the AdStandIn log tag.
        assertTrue(logged("AdStandIn").contains("AppBrain interstitial load"))
        val save = activity.view(R.id.SaveImage) as ImageView
        // After a save the save icon is greyed by a colour filter. Choosing a new blur level
        // clears the filter so the changed image can be saved again.
        assertNotNull(save.colorFilter)

        activity.slide(7f)
        assertNull(save.colorFilter)
    }

    /** The host's media provider is of API 35 and refuses the DATA column, so the insert is only asked. */
    @Test
    fun belowApi29SaveAsksForThePermissionAndWritesIntoPictures() {
        val activity = removed()
        // atSdk(28) runs the block as API 28, where the save first asks for
        // WRITE_EXTERNAL_STORAGE. Answering the request with a grant lets the save continue.
        atSdk(28) {
            activity.view(R.id.SaveLayout).performClick()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            idleUntil { shadowOf(app.contentResolver).insertStatements.isNotEmpty() }
        }
        // The file comes from the insert's DATA column. Its grandparent folder must be Pictures,
        // and the file must not be empty.
        val saved = File(shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.DATA))
        assertEquals(Environment.DIRECTORY_PICTURES, saved.parentFile!!.parentFile!!.name)
        assertTrue(saved.length() > 0)
    }

    @Test
    fun shareOpensTheChooserWithTheSavedImage() {
        val activity = removed()
        // The share saves first. The inserted Uri, which ends in /1, must be the EXTRA_STREAM of
        // the intent wrapped in the chooser.
        gallery()
        activity.view(R.id.ShareLayout).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertEquals("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1", shared.toString())
    }

    private fun goodVotes(): Int {
        // Each /vote request counts a vote itself. Example: if before reads n, the app's vote
        // makes n+1, and the second read returns n+2, which is what the happy test expects.
        val counts = URL("${System.getProperty("bgremover.endpoint")}/vote?type=good&app=blurbackground").readText()
        return Regex("\"good\":(\\d+)").find(counts)!!.groupValues[1].toInt()
    }

    @Test
    fun happyVoteIsCountedLocksTheFacesAndOffersTheRate() {
        val activity = removed()
        val before = goodVotes()
        activity.view(R.id.HappyImage).performClick()
        // The VOTE log holds exactly one SUCCESS. Both faces lose their click listeners, the sad
        // face is greyed, and after 500 the rate dialog shows.
        idleUntil { logged("VOTE").isNotEmpty() }
        assertEquals(listOf("SUCCESS"), logged("VOTE"))
        assertEquals(before + 2, goodVotes())
        assertFalse(activity.view(R.id.HappyImage).hasOnClickListeners())
        assertFalse(activity.view(R.id.SadImage).hasOnClickListeners())
        assertNotNull((activity.view(R.id.SadImage) as ImageView).colorFilter)
        idleFor(500)
        assertTrue(dialogShows(R.string.rate_title))
    }

    @Test
    fun backgroundRemoverButtonFollowsTheConfiguration() {
        // While the button is available, a click opens the market page of
        // background_remover_package. After configure turns it off, a newly launched screen hides
        // the layout.
        assertTrue(localData.configuration.backgroundRemoverButtonAvailable)
        val activity = result(Uri.fromFile(photo()))
        activity.view(R.id.BGRemoverLayout).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=" + app.getString(R.string.background_remover_package), store.dataString)

        configure { backgroundRemoverButtonAvailable = false }
        assertFalse(result(Uri.fromFile(photo())).view(R.id.BGRemoverLayout).isVisible)
    }
}
