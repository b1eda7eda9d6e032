/*
 * Shows contacts in a RecyclerView, with a name, photo, checkbox and an icon per row; the icon is
 * visible only when select is true. Checkbox state lives in checkStatus, indexed by position,
 * because row views are recycled and their checkboxes would otherwise keep stale state. A row tap
 * toggles the checkbox through performClick, which records the new state, and then forwards the
 * tap to the listener. checkStatus is sized once from contacts, so the list must not grow after
 * construction, or binding a new position would index past the array.
 */
package com.q4u.autodelete.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.q4u.autodelete.R
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.CircleImageView
import com.simplemobiletools.commons.models.SimpleContact
import java.util.ArrayList

class ContactListAdapter(private val context: Context,
                         private val contacts: ArrayList<SimpleContact>,
                         private val select: Boolean, private val recyclerViewClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<ContactListAdapter.CustomViewHolder>() {
  /**
   * One checked flag per contact, all false at first.
   */
  private val checkStatus = BooleanArray(contacts.size)

  private fun onCheckChanged(position: Int, view: View) {
    val v = view as CheckBox
      checkStatus[position] = v.isChecked
  }

  private fun onItemClick(holder: CustomViewHolder,position: Int, view: View) {
    // performClick toggles the box and runs its click listener, so checkStatus is updated before
    // the outside listener sees the tap.
    holder.cb.performClick()
    recyclerViewClickListener.onItemClick(view,position)
  }

  /**
   * The listener's Boolean becomes the long-click result, deciding whether the event is consumed.
   */
  private fun onItemLongClick(position: Int, view: View) = recyclerViewClickListener.onItemLongClick(view,position)


  class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val itemLayout: RelativeLayout = itemView.findViewById(R.id.rl)
    val nameView: TextView = itemView.findViewById(R.id.contactName)
    val imageView: CircleImageView = itemView.findViewById(R.id.contactImg)
    val cb: CheckBox = itemView.findViewById(R.id.checkbox)
    val iv: ImageView = itemView.findViewById(R.id.click_icon)
  }

  @SuppressLint("ResourceAsColor")
  override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
    if (select) {
      holder.iv.visibility = View.VISIBLE
    } else {
      holder.iv.visibility = View.GONE
    }
    // State is restored from the array before the listener is attached, and the lambda captures
    // this bound position.
    holder.cb.isChecked = checkStatus[position]
    holder.cb.setOnClickListener { view ->
      onCheckChanged(
        position,
        view
      )
    }
    holder.nameView.text = contacts[position].name
    // A non-empty photoUri is loaded with Glide; otherwise AppUtils.loadImage receives the empty
    // uri together with the contact's name.
    if (contacts[position].photoUri.isNotEmpty()) {
      Glide.with(context)
        .load(contacts[position].photoUri).into(holder.imageView)
    }else{
      AppUtils.loadImage(context,
        contacts[position].photoUri,
        holder.imageView,
        contacts[position].name)
    }

    holder.itemLayout.setOnClickListener { view ->
      onItemClick(holder,position,view)
    }
    holder.itemLayout.setOnLongClickListener {view->
      onItemLongClick(position,view)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
    // With a null root, the layout parameters declared on the item's root view are not applied.
    val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_list_item, null)
    return CustomViewHolder(view)
  }

  override fun getItemCount(): Int {
    return contacts.size
  }
}
