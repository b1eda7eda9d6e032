/*
 * Loads a Drawable either from an https URL or from a local file path and returns the outcome as a
 * Result rather than throwing. https URLs go to the private stream helper, which opens an
 * InputStream through the injected connection factory; every other string is treated as a file
 * path. Exceptions thrown in either branch, including inside the helper, are caught by the public
 * method and returned as failures.
 */
package com.ironsource.sdk.utils.a

import android.graphics.drawable.Drawable
import android.webkit.URLUtil
import java.io.File
import java.io.InputStream

class c(
    private val connectionFactory: a_2 = b
) : d {

    override fun a(url: String): Result<Drawable?> {
        return try {
            when (URLUtil.isHttpsUrl(url)) {
                true -> b(url)
                else -> {
                    val file = File(url)
                    if (file.exists()) {
                        // createFromPath returns null when the file cannot be decoded, so control
                        // falls through to the failure below.
                        Drawable.createFromPath(file.path)?.let {
                            return Result.success(it)
                        }
                    } else {
                        return Result.failure(Exception("file does not exists"))
                    }
                    Result.failure(Exception("failed to create a drawable"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun b(url: String): Result<Drawable?> {
        val inputStream: InputStream = connectionFactory.a(url)
        // use closes the stream even when decoding throws, and the last path segment of the URL
        // serves as the drawable's source name.
        val streamDrawable = inputStream.use { stream ->
            Drawable.createFromStream(stream, File(url).name)
        }
        return if (streamDrawable != null) {
            Result.success(streamDrawable)
        } else {
            Result.failure(Exception("failed to create a drawable"))
        }
    }
}
