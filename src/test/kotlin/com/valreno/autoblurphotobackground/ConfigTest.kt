/*
 * Checks that the startup fetch stored what the server serves, and that a failed fetch leaves the
 * stored configuration alone.
 */
package com.valreno.autoblurphotobackground

import com.google.gson.Gson
import com.valreno.autoblurphotobackground.business.data.remote.sashido.RemoteSashidoData
import com.valreno.autoblurphotobackground.business.model.BlurBackgroundConfiguration
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ConfigTest : AppTest() {

    @Test
    fun theServedConfigurationIsStored() {
        val served = Gson().fromJson(File("stubs/server/sashido-config.json").readText(), BlurBackgroundConfiguration::class.java)
        // The class has no equals, so both sides are compared as Gson JSON.
        assertEquals(Gson().toJson(served), Gson().toJson(localData.configuration))
    }

    @Test
    fun aFailedFetchKeepsTheStoredConfiguration() {
        configure { adBannerHomeAvailable = false }
        val server = System.getProperty("sashido.server")
        // Port 1 on localhost refuses connections, so the fetch fails fast and logs under SASHIDO,
        // which idleUntil waits for. The URL getter picks up the property at call time.
        System.setProperty("sashido.server", "http://127.0.0.1:1")
        try {
            RemoteSashidoData.connectRemoteData(app)
            idleUntil { logged("SASHIDO").isNotEmpty() }
        } finally {
            System.setProperty("sashido.server", server)
        }
        assertFalse(localData.configuration.adBannerHomeAvailable)
    }
}
