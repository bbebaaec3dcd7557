/*
 * Holds the remote on/off switches for each ad placement and for the background-remover button,
 * plus how often the navigation interstitial comes round.
 */
package com.valreno.autoblurphotobackground.business.model

/**
 * The remote configuration's flags. Gson fills it from the "params" of the configuration
 * endpoint; a fresh install without one yet shows no ads and no background-remover button.
 */
class BlurBackgroundConfiguration {
    /**
     * Gson uses the no-argument constructor, so a flag missing from the JSON keeps its false
     * default.
     */
    var adBannerHomeAvailable: Boolean = false
    var adBannerResultAvailable: Boolean = false
    var adInterstitialBackgroundAvailable: Boolean = false
    var adInterstitialResultAvailable: Boolean = false
    var adInterstitialResultAppbrainAvailable: Boolean = false
    var adInterstitialNavigationAvailable: Boolean = false
    /** The navigation interstitial is due on every this-many-th return to Home. */
    var adInterstitialNavigationFrequency: Int = 2
    var backgroundRemoverButtonAvailable: Boolean = false
}
