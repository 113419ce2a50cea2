// Stands for the byte string of Google's cast library (play-services-cast), which no registry
// here serves.
package com.google.android.gms.internal.cast

class zzpr(private val bytes: ByteArray) {
    /** The number of bytes. */
    fun e(): Int = bytes.size

    /** The byte at [i]. */
    fun a(i: Int): Byte = bytes[i]
}
