/*
 * Fades the player background between colours. onCreateView keeps the inflated
 * FragmentPlayerBinding in binding until onDestroyView clears it. Each onColorChanged starts an
 * ARGB animator from the last colour, whose frames go to a PlayerBackgroundListener built with
 * this fragment.
 */
package code.name.monkey.retromusic.fragments.player.normal

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.player.animation.PlayerBackgroundListener

import code.name.monkey.retromusic.databinding.FragmentPlayerBinding

class PlayerFragment : Fragment() {

    /** The views of this fragment, while it has them. */
    var binding: FragmentPlayerBinding? = null
        private set

    private var lastColor = Color.TRANSPARENT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentPlayerBinding.inflate(inflater, container).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Animates the background from the last colour to [color]. */
    fun onColorChanged(color: Int) {
        ValueAnimator.ofArgb(lastColor, color).apply {
            addUpdateListener(PlayerBackgroundListener(this@PlayerFragment))
            start()
        }
        // Set as soon as the animator starts, so a quick second call animates from this target
        // rather than from a mid-animation colour.
        lastColor = color
    }
}
