// Stands for an obfuscated theme helper of the app that no served package holds.
package androidx.window.layout

import androidx.fragment.app.Fragment

import com.google.android.material.R
import com.google.android.material.color.MaterialColors

object b_2 {
    /** The fragment's base colour: colorSurface of its theme. */
    fun O(fragment: Fragment): Int =
        MaterialColors.getColor(fragment.requireContext(), R.attr.colorSurface, "b_2")
}
