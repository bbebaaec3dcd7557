// Stand-in for the RevenueCat purchases SDK: no billing service is reached. The catalogue (the
// current offering) is read from offerings.json beside this file, and every purchase answers
// unpaid unless a test's own call has set paidForTesting.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

class PurchasesError(val message: String)

class Package(val identifier: String, val title: String, val price: String)

class Offering(val identifier: String, val availablePackages: List<Package>)

class Offerings(val current: Offering?)

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(context, apiKey)
    }
}

class Purchases private constructor(val configuration: PurchasesConfiguration) {

    fun collectDeviceIdentifiers() {}

    fun getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) {
        post {
            if (offeringsErrorsForTesting > 0) {
                offeringsErrorsForTesting--
                onError(PurchasesError("The store could not be reached"))
            } else {
                // The offering is parsed from a bundled JSON resource, not fetched from
                // RevenueCat, so it never changes between calls.
                val json = Purchases::class.java.getResourceAsStream("offerings.json")!!.reader().use { it.readText() }
                onSuccess(Offerings(Gson().fromJson(json, Offering::class.java)))
            }
        }
    }

    fun purchasePackageWith(
        activity: Activity,
        packageToPurchase: Package,
        onError: (PurchasesError, Boolean) -> Unit,
        onSuccess: (Package) -> Unit
    ) {
        // No billing flow is shown. The call fails with userCancelled false unless paidForTesting
        // is set, and success hands back the Package rather than RevenueCat's transaction and
        // customer info.
        post {
            if (paidForTesting) onSuccess(packageToPurchase)
            else onError(PurchasesError("The purchase was not paid"), false)
        }
    }

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        var logLevel = LogLevel.INFO

        private var instance: Purchases? = null

        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases.configure has not been called")

        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }

        /** Only a test's own call sets these: purchases answer paid, the next offerings fail. */
        @VisibleForTesting
        var paidForTesting = false

        @VisibleForTesting
        var offeringsErrorsForTesting = 0
    }
}
