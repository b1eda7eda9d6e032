/*
 * Inflates the shared scroll_features layout with no parent, so the caller must attach the
 * returned view, then leaves only panel ll4 visible. Sibling classes inflate the same layout and
 * differ only in which of the four panels stays shown.
 */
package com.zennolin.callhistory.autoscroll

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.appnext.nativeads.R

class ScrollAutoLogDelete {
    fun createAutoLogDeleteView(inflater: LayoutInflater): View? {
        val view: View = inflater.inflate(R.layout.scroll_features, null, false)
        if (view != null) {
            val li1 = view.findViewById<LinearLayout>(R.id.ll1)
            val li2 = view.findViewById<LinearLayout>(R.id.ll2)
            val li3 = view.findViewById<LinearLayout>(R.id.ll3)
            val li4 = view.findViewById<LinearLayout>(R.id.ll4)
            li1.visibility = View.GONE
            li2.visibility = View.GONE
            li3.visibility = View.GONE
            li4.visibility = View.VISIBLE
        }
        return view
    }
}
