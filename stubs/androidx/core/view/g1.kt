// Stands for an obfuscated callback interface of the app that no served package holds.
package androidx.core.view

import android.view.View

interface g1 {
    fun c(view: View)
}
