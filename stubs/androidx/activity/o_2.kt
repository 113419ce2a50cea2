// Stands for an obfuscated helper class of the app that no served package holds: dialog and
// view checks used by AppUtil.
package androidx.activity

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled

object o_2 {
    /** Enables or disables the [which] action button of [dialog]. */
    fun Q(dialog: MaterialDialog, which: WhichButton, enabled: Boolean) =
        dialog.setActionButtonEnabled(which, enabled)

    /** Whether [view] shows. */
    fun J(view: View): Boolean = view.visibility == View.VISIBLE
}
