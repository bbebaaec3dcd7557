/*
 * Receives the outcome of an image upload: a decoded bitmap, an oversized-upload error, or any
 * other failure.
 */
package com.valreno.autoblurphotobackground.business.data.remote.bgremover

import android.graphics.Bitmap

interface BlurBackgroundClientActions {
    fun onRemoveBackgroundGenericError()
    fun onRemoveBackgroundSizeError()
    fun onRemoveBackgroundSuccess(image: Bitmap)
}
