/*
 * Supplies the tutorial pages: a new TutorialOne at position 0, TutorialTwo at 1, and
 * TutorialThree at every later position. The page count comes from the constructor. A null manager
 * throws when the adapter is built, because of the !! operator.
 */
package com.zennolin.callhistory.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zennolin.callhistory.fragments.TutorialOne
import com.zennolin.callhistory.fragments.TutorialThree
import com.zennolin.callhistory.fragments.TutorialTwo

class TutorialAdapter(
    manager: FragmentManager?,
    private val pageCount: Int
) : FragmentPagerAdapter(manager!!, pageCount) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> TutorialOne()
            1 -> TutorialTwo()
            else -> TutorialThree()
        }
    }

    override fun getCount(): Int {
        return pageCount
    }

}
