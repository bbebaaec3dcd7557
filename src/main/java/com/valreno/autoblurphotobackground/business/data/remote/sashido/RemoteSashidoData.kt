/*
 * Fetches the app's flag configuration from a Parse Server config endpoint and saves it through
 * LocalData. connectRemoteData builds a Retrofit 1 adapter for SASHIDO_SERVER_URL and sends the
 * application id and REST key as headers. The asynchronous callback stores the parsed params, and
 * a failure only logs under the SASHIDO tag.
 */
package com.valreno.autoblurphotobackground.business.data.remote.sashido

import android.content.Context
import android.util.Log
import com.valreno.autoblurphotobackground.business.data.local.LocalData
import com.valreno.autoblurphotobackground.business.model.BlurBackgroundConfiguration
import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.http.GET
import retrofit.http.Header

const val SASHIDO_APP_ID = "YOUR_SASHIDO_APP_ID"
const val SASHIDO_REST_KEY = "YOUR_SASHIDO_REST_KEY"

/** The server URL; the system property "sashido.server" points it elsewhere (a local server). */
val SASHIDO_SERVER_URL: String
    get() = System.getProperty("sashido.server", "https://YOUR_SASHIDO_APP.scalabl.cloud/1")

/**
 * The remote configuration, read from the Sashido (Parse Server) config endpoint.
 */
object RemoteSashidoData {

    class ConfigResponse(val params: BlurBackgroundConfiguration?)

    interface SashidoInterface {
        @GET("/config")
        fun getConfig(
            @Header("X-Parse-Application-Id") appId: String,
            @Header("X-Parse-REST-API-Key") restKey: String,
            result: Callback<ConfigResponse>
        )
    }

    /**
     * Fetches the configuration in the background and stores it; on a failure the stored (or
     * default) configuration stays.
     */
    fun connectRemoteData(context: Context) {
        val localData = LocalData.getInstance(context)
        // The adapter is built on every call, so the URL getter is read anew each time. Because
        // getConfig takes a Callback, it returns at once and the result arrives later.
        RestAdapter.Builder().setEndpoint(SASHIDO_SERVER_URL).build().create(SashidoInterface::class.java)
            .getConfig(SASHIDO_APP_ID, SASHIDO_REST_KEY, object : Callback<ConfigResponse> {
                override fun success(config: ConfigResponse?, response: Response?) {
                    // Null params leave the stored configuration unchanged.
                    config?.params?.let { localData.configuration = it }
                }

                override fun failure(error: RetrofitError?) {
                    Log.e("SASHIDO", "Configuration not fetched: ${error?.message}")
                }
            })
    }
}
