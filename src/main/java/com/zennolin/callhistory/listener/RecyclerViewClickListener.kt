/*
 * Item click and long-click callbacks, each given the view and position.
 */
package com.zennolin.callhistory.listener

import android.view.View

interface RecyclerViewClickListener {
    fun onItemClick(view: View?, position: Int)
    fun onItemLongClick(view: View?, position: Int): Boolean
}
