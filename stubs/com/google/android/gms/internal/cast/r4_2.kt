// Stands for an obfuscated interface of Google's cast library (play-services-cast), which no
// registry here serves.
package com.google.android.gms.internal.cast

interface r4_2 {
    fun e()
}
