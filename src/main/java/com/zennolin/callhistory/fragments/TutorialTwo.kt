/*
 * Second onboarding page. It has the same shape as the other two, with only the string resources
 * for title and body differing.
 */
package com.zennolin.callhistory.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zennolin.callhistory.R

/** Page 2 of the onboarding tutorial. */
class TutorialTwo : Fragment(R.layout.fragment_tutorial) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If findViewById finds no view, the ?. skips setting its text rather than failing.
        view.findViewById<TextView>(R.id.tutorial_title)?.setText(R.string.tutorial_two_title)
        view.findViewById<TextView>(R.id.tutorial_text)?.setText(R.string.tutorial_two_text)
    }
}
