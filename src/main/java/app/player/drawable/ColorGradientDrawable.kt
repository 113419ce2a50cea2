package app.player.drawable

import android.graphics.drawable.GradientDrawable

/** A gradient through the given colours, in the given orientation. */
class ColorGradientDrawable(orientation: Orientation, colors: IntArray) :
    GradientDrawable(orientation, colors)
