package com.zennolin.callhistory.permission.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.permission.model.AppListModel
import com.ironsource.sdk.mediation.R

// An adapter to populate RecyclerView using repeated views
internal abstract class ScrollCustomAdapter(
    // Items container
    private val items: List<AppListModel>,
    private val inflater: LayoutInflater
) : RecyclerView.Adapter<ScrollCustomAdapter.MyViewHolder>() {

    // ViewHolder class (contains single views)
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Single views per item
        val title: TextView = itemView.findViewById<View>(R.id.textView) as TextView
        val icon = itemView.findViewById<ImageView>(R.id.imageView) as ImageView
    }

    //  binding a ViewHolder to corresponding position
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Items are read by position, so position must stay below the size reported by
        // getItemCount.
        holder.icon.setImageDrawable(items[position].imgRes)
        holder.title.text = items[position].name
    }

    //  inflating a row (called when a new row item is needed)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The parent supplies layout params only. RecyclerView attaches the row itself, so
        // attachToRoot stays false.
        val view: View = inflater.inflate(R.layout.row_layout_text_view, parent, false)
        return MyViewHolder(view)
    }

    // Update the values of each component
    override fun getItemCount(): Int {
        return items.size
    }
}
