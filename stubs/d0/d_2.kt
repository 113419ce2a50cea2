// Stands for an obfuscated colour helper of the app that no served package holds.
package d0

import androidx.core.graphics.ColorUtils

object d_2 {
    /** The CIE XYZ colour (D65, Y from 0 to 100) as an opaque sRGB colour int. */
    fun d(x: Float, y: Float, z: Float): Int = ColorUtils.XYZToColor(x.toDouble(), y.toDouble(), z.toDouble())
}
