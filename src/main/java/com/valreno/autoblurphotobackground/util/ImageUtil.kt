/*
 * Turns picked image Uris into file paths and writes result bitmaps as timestamped PNGs to the
 * shared Pictures/BlurBackground folder. One saver uses API 29+ MediaStore inserts and the other
 * writes the file directly on older versions. Both return the new content Uri for sharing, turn
 * any exception into null, and toast only on a plain save.
 */
package com.valreno.autoblurphotobackground.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import com.valreno.autoblurphotobackground.R
import java.io.File
import java.io.FileOutputStream

object ImageUtil {

    private const val FOLDER = "BlurBackground"

    /** The file path of a file: Uri, or the DATA column of a MediaStore content: Uri; else null. */
    fun getRealPath(uri: Uri, contentResolver: ContentResolver): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        return try {
            // use closes the cursor; a null cursor or an empty result gives null.
            contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) else null
            }
        } catch (e: Exception) {
            // This also covers a provider that lacks the DATA column, where getColumnIndexOrThrow
            // throws IllegalArgumentException.
            null
        }
    }

    /**
     * API 29 and later: writes the bitmap as a PNG into the gallery through MediaStore and returns
     * its Uri, or null. A save (not a share, which opens the chooser instead) is confirmed with a
     * toast.
     */
    fun saveImage(context: Context, bitmap: Bitmap, contentResolver: ContentResolver, share: Boolean = false): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName())
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH has MediaStore place the file in Pictures/BlurBackground without the
            // app touching the file system.
            put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$FOLDER")
        }
        return try {
            // The row is inserted first and the bytes are written to its stream afterwards. A null
            // insert returns null before anything is written.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            // PNG is lossless, so compress ignores the quality of 100.
            contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            if (!share) confirmSaved(context)
            uri
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Below API 29: writes the bitmap as a PNG file into the public Pictures folder, registers it
     * with MediaStore and returns its Uri, or null.
     */
    fun saveImageLegacy(context: Context, bitmap: Bitmap, contentResolver: ContentResolver, share: Boolean = false): Uri? {
        return try {
            val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER)
            // mkdirs returns false when the folder already exists; its result is not checked.
            folder.mkdirs()
            val file = File(folder, fileName())
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val values = ContentValues().apply {
                // DATA registers the file already written at this path; no new stream is opened.
                put(MediaStore.Images.Media.DATA, file.absolutePath)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            }
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null && !share) confirmSaved(context)
            uri
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Names have the form blur_<millis>.png.
     */
    private fun fileName() = "blur_${System.currentTimeMillis()}.png"

    private fun confirmSaved(context: Context) {
        Toast.makeText(context, context.getString(R.string.result_saved), Toast.LENGTH_SHORT).show()
    }
}
