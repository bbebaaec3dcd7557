/*
 * Robolectric tests of Home's image picking. Both the system picker's Uri and the below-API-33
 * permission and ImagePicker flow start Result with the picked Uri as result_uri. Failures show
 * toasts, and a return from Result can open the paywall.
 */
package com.valreno.autoblurphotobackground

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.imagepicker.ImagePickerActivity
import com.valreno.autoblurphotobackground.ui.home.HomeActivity
import com.valreno.autoblurphotobackground.ui.result.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    private val picked = Uri.parse("file:///picked.png")

    private fun pick(home: HomeActivity) = home.findViewById<android.view.View>(R.id.SelectButton).performClick()

    private fun assertResultStarted(home: HomeActivity): Intent {
        val result = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals(picked.toString(), result.getStringExtra("result_uri"))
        return result
    }

    @Test
    fun systemPhotoPickerStartsResult() {
        val home = launch(HomeActivity::class.java)
        pick(home)
        var picker = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked))
        assertResultStarted(home)

        // Clears the 600 ms debounce on the select button's click listener.
        idleFor(700)
        pick(home)
        picker = shadowOf(home).nextStartedActivityForResult.intent
        // A RESULT_OK with no data carries no Uri, which gives the home_image_error toast.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, null)
        assertEquals(app.getString(R.string.home_image_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun belowApi33ThePermissionThenPickerRequest233() {
        // Forcing SDK 30 takes the path that asks for READ_EXTERNAL_STORAGE before opening the
        // picker.
        atSdk(30) {
            val home = launch(HomeActivity::class.java)
            pick(home)
            val permissions = shadowOf(home).lastRequestedPermission.requestedPermissions
            assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissions.toList())
            // A denial gives the permission error toast and no picker.
            home.onRequestPermissionsResult(0, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertEquals(app.getString(R.string.result_permission_error), ShadowToast.getTextOfLatestToast())

            home.onRequestPermissionsResult(0, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            val picker = shadowOf(home).nextStartedActivityForResult
            assertEquals(ImagePickerActivity::class.java.name, picker.intent.component!!.className)
            // Request code 233 and the SELECTED_PHOTOS list of Uris identify the ImagePicker
            // result.
            assertEquals(233, picker.requestCode)
            shadowOf(home).receiveResult(
                picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", arrayListOf(picked))
            )
            assertResultStarted(home)
        }
    }

    @Test
    fun returnFromResultOpensThePaywall() {
        // With the navigation interstitial off, the return shows the paywall.
        configure { adInterstitialNavigationAvailable = false }
        val home = launch(HomeActivity::class.java)
        // Waits for the asynchronous offerings fetch; until it finishes, showPaywallDialog is
        // false.
        idleUntil { localData.subscriptionProducts != null }
        pick(home)
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        shadowOf(home).receiveResult(assertResultStarted(home), Activity.RESULT_OK, null)
        // One return from Result counts as one navigation.
        assertEquals(1, localData.navigations)
        assertTrue(dialogShows(R.string.paywall_title))
    }
}
