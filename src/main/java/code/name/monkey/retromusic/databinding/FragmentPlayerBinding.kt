package code.name.monkey.retromusic.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import code.name.monkey.retromusic.R

/** The views of R.layout.fragment_player, whose root is colorGradientBackground, as view binding generates them. */
class FragmentPlayerBinding private constructor(val root: View, val colorGradientBackground: View) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): FragmentPlayerBinding {
            // attachToRoot is false: the parent only supplies layout params, and the fragment
            // manager attaches the view.
            val root = inflater.inflate(R.layout.fragment_player, parent, false)
            // The root view is colorGradientBackground itself, so it is passed for both.
            return FragmentPlayerBinding(root, root)
        }
    }
}
