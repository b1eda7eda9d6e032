/*
 * Lists language names, each with a flag image and a checkbox, and checks the row whose index
 * equals the position stored in Prefs. Flags are picked by the same index as languages. The two
 * arrays must line up, and languages may have at most eleven entries, or binding a later row
 * throws. Row taps pass the position to clickListener. Because the check is re-read from Prefs on
 * each bind, the mark moves only when rows are bound again after the stored position changes.
 */
package com.zennolin.callhistory.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.utils.Prefs
import com.ironsource.sdk.mediation.R

class LanguageAdapter(
    private val context: Context,
    private val languages: Array<String>,
    private val clickListener: RecyclerViewClickListener,
) : RecyclerView.Adapter<LanguageAdapter.CustomViewHolder>() {


    // Flag drawable resource ids, one per language position
    private fun getFlagIds(): Array<Int> {
        // Builds a new array on every call. Entry i belongs to languages[i].
        return arrayOf(
            2131231502,
            2131231575,
            2131231566,
            2131231716,
            2131231381,
            2131231396,
            2131231688,
            2131231567,
            2131231589,
            2131231553,
            2131231644
        )
    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById<View>(R.id.name) as TextView
        val flagView: ImageView = itemView.findViewById<View>(R.id.iv) as ImageView
        val rowLayout: RelativeLayout = itemView.findViewById<View>(R.id.rl) as RelativeLayout
        val checkBox: CheckBox = itemView.findViewById<View>(R.id.cb) as CheckBox
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        Log.d("TAG", "onBindViewHolder: $position")
        holder.nameView.text = languages[position]
        holder.flagView.setImageResource(getFlagIds()[position])
        // A new Prefs is built on every bind to read the stored position. Its row is checked, the
        // others unchecked.
        if (Prefs(context).position == position) {
            holder.checkBox.visibility = View.VISIBLE
            holder.checkBox.isChecked = true
        } else {
            // Both branches leave the checkbox visible. Only its checked state differs.
            holder.checkBox.visibility = View.VISIBLE
            holder.checkBox.isChecked = false
        }
        // The adapter stores no selection itself. The listener gets the view and the row index.
        holder.rowLayout.setOnClickListener { clickListener.onItemClick(it, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(2131558499, null)
        return CustomViewHolder(view)
    }


    override fun getItemCount(): Int {
        return languages.size
    }


}
