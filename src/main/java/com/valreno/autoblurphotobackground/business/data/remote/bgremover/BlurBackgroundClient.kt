/*
 * Wraps a remote background-removal API. removeBackground uploads an image file, decodes the
 * response body into a Bitmap and reports the outcome through BlurBackgroundClientActions. vote
 * sends a rating and only logs the outcome. Both calls are asynchronous Retrofit 1 calls, and each
 * one builds its own adapter through getRetrofit.
 */
package com.valreno.autoblurphotobackground.business.data.remote.bgremover

import android.graphics.BitmapFactory
import android.util.Log
import java.io.ByteArrayInputStream
import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import retrofit.mime.TypedFile

class BlurBackgroundClient {

    companion object {
        fun removeBackground(image: TypedFile, callback: BlurBackgroundClientActions) {
            getRetrofit().removeBackground(image, object : Callback<Response> {
                override fun success(imageResult: Response?, response: Response?) {
                    // A missing response or body is reported as a generic error rather than a
                    // success.
                    if (imageResult != null && imageResult.body != null) {
                        try {
                            // If the body is not a TypedByteArray, the cast throws. The catch
                            // below turns that into a generic error.
                            val byteArray = (imageResult.body as TypedByteArray).bytes
                            val imageBitmap = BitmapFactory.decodeStream(ByteArrayInputStream(byteArray))
                            callback.onRemoveBackgroundSuccess(imageBitmap)
                        } catch (e: Exception) {
                            callback.onRemoveBackgroundGenericError()
                        }
                    } else {
                        callback.onRemoveBackgroundGenericError()
                    }
                }

                override fun failure(error: RetrofitError?) {
                    error?.message?.let {
                        // The match ignores case, so an error message such as "413 Request Entity
                        // Too Large" becomes a size error. Any other message becomes a generic
                        // error.
                        if (it.contains("Entity Too Large", true)) {
                            callback.onRemoveBackgroundSizeError()
                        } else {
                            callback.onRemoveBackgroundGenericError()
                        }
                    } ?: run {
                        callback.onRemoveBackgroundGenericError()
                    }
                }

            })
        }

        fun vote(rate: String) {
            // The app name is fixed. For example, vote("5") requests
            // /vote?type=5&app=blurbackground.
            getRetrofit().vote(rate, "blurbackground", object: Callback<Response> {
                override fun success(result: Response?, response: Response?) {
                    // The caller gets no result; success and failure are only logged.
                    Log.e("VOTE", "SUCCESS")
                }

                override fun failure(error: RetrofitError?) {
                    Log.e("VOTE", "ERROR")
                }

            })
        }

        /**
         * A new adapter is built for every call. Interface paths start with a slash and are
         * resolved against this endpoint, which the system property "bgremover.endpoint" can
         * point elsewhere (a local server).
         */
        private fun getRetrofit(): BlurBackgroundInterface {
            return RestAdapter.Builder()
                .setEndpoint(System.getProperty("bgremover.endpoint", "https://api.bgremover.example/"))
                .build()
                .create(BlurBackgroundInterface::class.java)
        }

    }

}
