package com.valreno.autoblurphotobackground.util.ui

import com.revenuecat.purchases.PurchasesError

/**
 * Stateless singleton, so this one instance serves every retry callback.
 */
object RetryGetSubscriptionProductsCallback : (PurchasesError) -> Unit {
    override fun invoke(purchasesError: PurchasesError) {
        // Errors from the retry are ignored
    }
}
