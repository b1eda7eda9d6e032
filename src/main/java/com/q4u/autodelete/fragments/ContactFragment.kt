/*
 * Shows the device's contacts in a list and lets the user add a chosen contact to a block list.
 * Contacts are loaded through SimpleContactsHelper, kept in allContacts, and shown through a
 * ContactListAdapter. filterContacts can narrow that list into filteredContacts. A tap first
 * checks a stored-contact limit taken from Slave.ETC_2, which applies unless Slave.hasPurchased is
 * true. It then opens a confirmation dialog; if the user goes ahead, the number and name go into
 * the block list through Utils, an update is broadcast, and the host activity finishes.
 * blocklistitem must be set through setBlockListItems before any tap reaches the block step.
 */
package com.q4u.autodelete.fragments

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.q4u.autodelete.R
import com.q4u.autodelete.adapters.ContactListAdapter
import com.q4u.autodelete.database.MyDataBaseContact
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.q4u.autodelete.models.BlockListItems
import com.q4u.autodelete.utils.Utils
import com.simplemobiletools.commons.extensions.Z
import com.simplemobiletools.commons.helpers.SimpleContactsHelper
import com.simplemobiletools.commons.models.SimpleContact
import engine.app.adshandler.AHandler
import engine.app.server.v2.Slave
import java.util.Locale

/**
 * Acts as its own click listener only for adapters built in filterContacts, and as the refresh
 * listener for the swipe layout.
 */
class ContactFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    RecyclerViewClickListener {
     private lateinit  var noContactFound: TextView
   private lateinit   var recyclerView: RecyclerView
    private var progressLayout: LinearLayout? = null
      private lateinit   var swipeLayout: SwipeRefreshLayout
    /**
     * A lateinit list, so reading it before setBlockListItems runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var blocklistitem: List<BlockListItems>
     /**
      * Holds the last non-empty result from fetchContacts and is the source that filterContacts
      * searches; an empty fetch leaves the previous contents in place.
      */
     private var allContacts = arrayListOf<SimpleContact>()
    /**
     * Stays null until filterContacts runs; the fragment's own onItemClick reads positions from
     * it.
     */
    private var filteredContacts : ArrayList<SimpleContact>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {

        val view= inflater.inflate(R.layout.fragment_contact, container, false)
          return   view
    }

  override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        noContactFound = view.findViewById(R.id.no_contact_found)
      recyclerView  = view.findViewById(R.id.mRecyclerView)
     progressLayout  = view.findViewById(R.id.progress_layout)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,false)
        swipeLayout = view.findViewById(R.id.swipe_container)
        swipeLayout.setOnRefreshListener(this)
        // The add button opens the system contact editor rather than adding to the block list.
        view.findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener {
            launchContactInsert(it)
        }
        // Loads once when the view is created; later reloads come only from pull-to-refresh.
        fetchContacts()

    }

    /**
     * Checks resolveActivity before starting the insert intent, so a device with no contacts app
     * gets a message instead of an ActivityNotFoundException.
     */
    private fun launchContactInsert(it: View) {
        val intent = Intent(Intent.ACTION_INSERT).apply {
            data = ContactsContract.Contacts.CONTENT_URI
        }

        if (intent.resolveActivity(requireContext().packageManager) != null) {
            activity?.startActivity(intent)
        } else {
            requireContext().Z(R.string.no_app_to_add_contact)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

     fun setBlockListItems(list: List<BlockListItems>) {
        this.blocklistitem = list
    }
    /**
     * Hides the spinner straight away; the list itself is updated later, when the fetch callback
     * runs.
     */
    override fun onRefresh() {
        fetchContacts()
        swipeLayout.isRefreshing = false
    }
   private fun fetchContacts() {
        // The result callback posts its work through runOnUiThread, because it touches views; if
        // the fragment has no activity, the result is dropped.
        SimpleContactsHelper(requireContext()).c(false) { contacts ->
            activity?.runOnUiThread {
                progressLayout?.visibility = View.GONE

                // An empty result shows the no-contact text and leaves allContacts unchanged.
                if (contacts.isNotEmpty()) {
                    allContacts = contacts
                    noContactFound.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    // This adapter uses an anonymous listener that indexes the unfiltered contacts
                    // list, not filteredContacts.
                    recyclerView.adapter =
                        ContactListAdapter(requireContext(), contacts, true, object :
                            RecyclerViewClickListener {

                            override fun onItemClick(v: View?, position: Int) {
                                Log.d("contactas>>>...","00")
                                val lookupKey = SimpleContactsHelper(activity!!).e(contacts[position].rawId.toString())
                                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)
                                val myDataBaseContact = MyDataBaseContact(context)
                                // The limit is enforced only when ETC_2 is non-empty, is not "0",
                                // and the user has not purchased.
                                if( myDataBaseContact.allContacts!=null && Slave.ETC_2 != null && Slave.ETC_2.isNotEmpty() && Slave.ETC_2 != "0"  && !Slave.hasPurchased(context)) {
                                    // With ETC_2 = "5" and five stored contacts, 5 >= 5 holds, so
                                    // the premium prompt appears instead of the block dialog. A
                                    // non-numeric ETC_2 would make toInt throw.
                                    if (myDataBaseContact.allContacts.size >=Slave.ETC_2.toInt()) //you have already added limit of contact
                                    {
                                        promptAddContact()
                                        return
                                    }
                                }
                                Utils.showConfirmDialog(activity, object : Utils.ADialogClicked{
                                    override fun onCancel(dialog: Dialog) {
                                        // first() throws NoSuchElementException if the contact has
                                        // no phone numbers.
                                        val phoneNumber = contacts[position].phoneNumbers.first()
                                        // If name is null or empty, the contact is stored as
                                        // "Unknown".
                                        val name = if (contacts[position].name == null || contacts[position].name.isEmpty()){
                                            "Unknown"
                                        }else
                                            contacts[position].name
                                        // The block work runs in the onCancel callback, with the
                                        // button texts passed below as the dialog labels.
                                        Utils.addToBlockList(phoneNumber, name, blocklistitem, requireActivity())
                                        Utils.broadcastBlockListUpdate( requireActivity())
                                        dialog.dismiss()
                                        // Finishing the activity closes the whole picker screen
                                        // after a single block.
                                        requireActivity().finish()
                                    }

                                    override fun onConfirm() {

                                    }
                                }, activity!!.resources.getString(R.string.block_contact_title), activity!!.resources.getString(R.string.block_contact_message),
                                    activity!!.resources.getString(R.string.block_contact_yes), activity!!.resources.getString(R.string.block_contact_no)

                                    )

                            }

                            override fun onItemLongClick(v: View?, position: Int): Boolean {
                                return false
                            }
                        })
                } else {
                    noContactFound.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reached only from adapters built in filterContacts, so position indexes filteredContacts. It
     * applies the same limit check as the unfiltered list.
     */
    override fun onItemClick(v: View?, position: Int) {
        val myDataBaseContact = MyDataBaseContact(context)

        if (myDataBaseContact.allContacts != null) {
            if (Slave.ETC_2 != null && Slave.ETC_2.isNotEmpty() && Slave.ETC_2 != "0" && !Slave.hasPurchased(context)) {
                if (myDataBaseContact.allContacts.size >= Slave.ETC_2.toInt()) //you have already added limit of contact
                {
                    promptAddContact()
                    return
                }
            }
        }

        Utils.showConfirmDialog(activity, object :Utils.ADialogClicked{
            override fun onCancel(dialog: Dialog) {
                // Unlike the unfiltered path, an empty name falls back to "Unknown" through
                // isNotEmpty. A missing phone number fails the same way, through first().
                val phoneNumber = filteredContacts?.get(position)!!.phoneNumbers.first()
                val name =  if (filteredContacts?.get(position)!!.name != null
                    && filteredContacts?.get(position)!!.name.isNotEmpty() ) {
                    filteredContacts?.get(position)!!.name
                }else {
                    "Unknown"
                }
                Utils.addToBlockList(phoneNumber, name, blocklistitem, requireActivity())
                Utils.broadcastBlockListUpdate( requireActivity())
                dialog.dismiss()
                requireActivity().finish()
            }

            override fun onConfirm() {

            }
        }, requireActivity().resources.getString(R.string.block_contact_title), requireActivity().resources.getString(R.string.block_contact_message),
            requireActivity().resources.getString(R.string.block_contact_yes), requireActivity().resources.getString(R.string.block_contact_no)
        )
    }

    /**
     * The onCancel callback hands the context and a fixed tag to AHandler's premium prompt, then
     * closes the dialog.
     */
    private fun promptAddContact()
    {

        Utils.showConfirmDialog(context, object : Utils.ADialogClicked{
            override fun onCancel(dialog: Dialog) {
                AHandler.getInstance()
                    .showPremiumPrompt(context, "AutoDelete_Add_Contact")
                dialog.dismiss()
            }

            override fun onConfirm() {

            }                                                                       }, context?.resources?.getString(R.string.contact_limit_title),
                context?.resources?.getString(R.string.contact_limit_message),
                context?.resources?.getString(R.string.contact_limit_yes),
                context?.resources?.getString(R.string.contact_limit_no))

    }

    override fun onItemLongClick(v: View?, position: Int): Boolean {
        return false
    }

   /**
    * Builds a new list on every call, matching text as a case-insensitive substring of each name.
    */
   fun filterContacts(text: String) {
            val length = text.length
            Log.d("contacts>>..","33"+allContacts.size+","+text)
            filteredContacts = ArrayList<SimpleContact>()
            for (c in allContacts){
                // Contacts whose name is empty never match, even for empty text.
                if(c.name!=""){
                // Both sides are lower-cased with the default locale. For example, text "an" keeps
                // "Anna" and "Daniel" but not "Bob". Empty text keeps every named contact, because
                // every string contains "".
                if (c.name.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()), false)) {
                   filteredContacts!!.add(c)
                }}
            }
            Log.d("contacts>>..","44"+filteredContacts!!.size)
            // Views are swapped only when the current state differs. An empty result keeps the
            // previous adapter attached but hidden.
            if(filteredContacts!!.isEmpty()){
                if(noContactFound.visibility == View.GONE){
                    recyclerView.visibility = View.GONE
                    noContactFound.visibility = View.VISIBLE
                }
            }else{
                if(noContactFound.visibility == View.VISIBLE){
                    noContactFound.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
                // Passing this routes taps to the fragment's onItemClick, which reads from
                // filteredContacts.
                recyclerView.adapter = ContactListAdapter(requireContext(), filteredContacts!!,  true, this)
            }

    }

}
