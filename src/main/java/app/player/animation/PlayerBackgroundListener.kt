/*
 * Repaints the player fragment's background on every animation frame: the animator's current value
 * becomes the top color of a vertical gradient whose bottom color comes from b_2.O, and the new
 * drawable replaces the colorGradientBackground view's background.
 */
package app.player.animation

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

import androidx.window.layout.b_2

import app.player.drawable.ColorGradientDrawable

import code.name.monkey.retromusic.fragments.player.normal.PlayerFragment

class PlayerBackgroundListener(private val fragment: PlayerFragment) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Frames that arrive while the fragment is not added are ignored.
        if (fragment.isAdded) {
            // Gradient from the animated color down to the fragment's base color
            val colorGradientDrawable = ColorGradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    animation.animatedValue as Int,
                    b_2.O(fragment)
                )
            )
            // The !! throws if binding is null despite the fragment being added.
            fragment.binding!!.colorGradientBackground.background = colorGradientDrawable
        }
    }
}
