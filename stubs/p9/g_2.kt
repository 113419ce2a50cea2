// Stands for an obfuscated shape drawable of the app, with elevation, that no served package
// holds.
package p9

import android.graphics.drawable.ColorDrawable

class g_2(val g: State) : ColorDrawable() {

    /** [b]: the elevation overlay setting, if any; [m]: the parent's absolute elevation. */
    class State(val b: Overlay?) {
        var m = 0f
    }

    /** [a]: whether the elevation overlay is on. */
    class Overlay(val a: Boolean)

    /** Re-applies the drawable after [State.m] has changed. */
    fun v() = invalidateSelf()
}
