// Stands for an obfuscated response body of the app that no served package holds.
package xc

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource

/** A body with the given type and length and no content of its own. */
class a_2(private val contentType: MediaType?, private val contentLength: Long) : ResponseBody() {
    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = contentLength

    override fun source(): BufferedSource = Buffer()
}
