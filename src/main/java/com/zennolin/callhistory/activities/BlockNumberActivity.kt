/*
 * Lets the user block a phone number, either by typing a country code and number on an on-screen
 * dialpad or by picking a row from a contact list filtered by a search field. Digit buttons send
 * key presses to whichever of the two dialpad fields has focus. The country field starts with a
 * '+', and the TextWatcher callbacks restyle each character typed into it by rebuilding the text
 * in spannableBuilder. The block button joins both fields and passes the number to BlockTask,
 * giving it this activity as listener. onBlockStateChanged then stores a BlockContact using the
 * name and photo remembered from the last tapped row. A separate search mode swaps the visible
 * panels and is tracked in searchActive, which back navigation checks first.
 */
package com.zennolin.callhistory.activities

import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.zennolin.callhistory.R
import com.zennolin.callhistory.adapter.ContactListAdapter
import com.zennolin.callhistory.extensions.createKeyEvent
import com.zennolin.callhistory.extensions.sendKeyPress
import com.zennolin.callhistory.listener.BlockNumberListener
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.repository.BlockRepository
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.BlockTask
import com.zennolin.callhistory.utils.Prefs
import com.simplemobiletools.commons.extensions.a
import com.simplemobiletools.commons.extensions.b
import com.simplemobiletools.commons.extensions.d
import com.simplemobiletools.commons.extensions.g
import com.simplemobiletools.commons.extensions.u
import com.simplemobiletools.commons.extensions.w
import com.simplemobiletools.commons.helpers.MyContactsContentProvider
import com.simplemobiletools.commons.helpers.SimpleContactsHelper
import com.simplemobiletools.commons.models.SimpleContact
import com.simplemobiletools.commons.views.MyEditText
import com.simplemobiletools.commons.views.MyRecyclerView
import com.simplemobiletools.commons.views.MyTextView

/**
 * One instance serves as click handler, text watcher, adapter counter callback, list row listener
 * and block result listener, so each of those callbacks reads and writes the same fields below.
 */
class BlockNumberActivity :
    BaseActivity(), RecyclerViewClickListener, BlockNumberListener, View.OnClickListener,
    ContactListAdapter.CounterSelection, TextWatcher {
    /**
     * Created in initData; read by the block button to decide whether the call service must be
     * started.
     */
    private var prefs: Prefs? = null
    private var addContactButton: TextView? = null
    private var listContainer: RelativeLayout? = null
    private var searchInput: EditText? = null
    private var cancelButton: TextView? = null
    private var clearButton: ImageView? = null
    private var contactsCursor: Cursor? = null
    /**
     * Mirrors the styled content of the country field: afterTextChanged appends to it and writes
     * it back, so it must stay in step with what the field shows.
     */
    private var spannableBuilder: SpannableStringBuilder? = null
    /**
     * Replaced as a whole by setContacts; filterContacts reads it on every search change.
     */
    private var allContacts = ArrayList<SimpleContact>()
    /**
     * onItemClick indexes this list by adapter position, so it must be the very list given to the
     * current ContactListAdapter.
     */
    private var filteredContacts = ArrayList<SimpleContact>()
    private var searchActive = false
    private var searchButton: ImageView? = null
    /**
     * Empty until a list row is tapped, and never cleared afterwards, so a later hand-typed number
     * is stored with the last tapped contact's name and photo.
     */
    private var selectedPhotoUri = ""
    private var selectedName = ""
    /**
     * Set when the block button passes validation and reused by onBlockStateChanged for the stored
     * record and the toasts.
     */
    private var dialedNumber = ""

    /**
     * initData looks up views by id, so it relies on this layout already being set.
     */
    override fun initViews() {
        setContentView(R.layout.activity_block_number)
    }

    override fun initData() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        // The non-null assertion throws if no action bar was installed by the line above.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        prefs = Prefs(this)

        listContainer = findViewById(R.id.search_list_container)
        addContactButton = findViewById(R.id.add_contact_btn)
        searchInput = findViewById(R.id.search_contact_input)
        cancelButton = findViewById(R.id.cancel_search_btn)
        cancelButton?.setOnClickListener(this)
        clearButton = findViewById(R.id.clear_search_btn)
        clearButton?.setOnClickListener(this)
        searchButton = findViewById(R.id.manual_add_btn)
        searchButton?.setOnClickListener(this)
        // Kept for setContacts, which runs later from the contacts callback and merges rows built
        // from this cursor.
        contactsCursor = u().loadInBackground()
        // Focuses the country field before the digit buttons are wired, so the first key presses
        // land there after the '+'.
        prefillPlusSign()
        findViewById<RelativeLayout>(R.id.number_0).setOnClickListener {
            appendDigit('0')
        }
        findViewById<MyTextView>(R.id.number_1).setOnClickListener { appendDigit('1') }

        findViewById<MyTextView>(R.id.number_2).setOnClickListener { appendDigit('2') }

        findViewById<MyTextView>(R.id.number_3).setOnClickListener { appendDigit('3') }

        findViewById<MyTextView>(R.id.number_4).setOnClickListener { appendDigit('4') }

        findViewById<MyTextView>(R.id.number_5).setOnClickListener { appendDigit('5') }

        findViewById<MyTextView>(R.id.number_6).setOnClickListener { appendDigit('6') }

        findViewById<MyTextView>(R.id.number_7).setOnClickListener { appendDigit('7') }

        findViewById<MyTextView>(R.id.number_8).setOnClickListener { appendDigit('8') }

        findViewById<MyTextView>(R.id.number_9).setOnClickListener { appendDigit('9') }


        // Long press on 0 types a '+' instead of a digit.
        findViewById<RelativeLayout>(R.id.number_0).setOnLongClickListener {
            appendDigit('+')
            true
        }

        findViewById<MyTextView>(R.id.number_star).setOnClickListener { appendDigit('*') }
        findViewById<MyTextView>(R.id.number_hash).setOnClickListener { appendDigit('#') }
        findViewById<ImageView>(R.id.delete_digit_symbol).setOnClickListener {
            deleteDigit(it) }
        // Long press on delete clears both fields, while a tap removes one character.
        findViewById<ImageView>(R.id.delete_digit_symbol).setOnLongClickListener {
            clearAllInput()
            true
        }

        // The result list goes to setContacts, which becomes the source for every later search.
        SimpleContactsHelper(this).c(false) {
            setContacts(it)
        }

        // Disable soft keyboard
        disableSoftKeyboard()
        findViewById<MyEditText>(R.id.dialpad_input).setShowSoftInputOnFocus(false)

        // Requires more than one character in the country field, which counts the prefilled '+'.
        // For example, "+1" passes but "+" alone does not. The joined number must have at least
        // five characters before spaces are stripped: "+1" with "555" gives "+1555" and passes,
        // while "+1" with "55" gives four and is refused.
        findViewById<LinearLayout>(R.id.btn_block_number).setOnClickListener {
            val countCode = findViewById<MyEditText>(R.id.dialpad_input_country).length()
            if (countCode > 1) {
                val digit1 = findViewById<MyEditText>(R.id.dialpad_input_country).text
                val digit2 = findViewById<MyEditText>(R.id.dialpad_input).text
                dialedNumber = "$digit1$digit2"
                if (dialedNumber.isNotEmpty()) {
                    if (dialedNumber.length >= 5) {
                        dialedNumber = AppUtils.stripSpaces(dialedNumber)
                        BlockTask(this, this, dialedNumber).execute()
                        // The flag is set before the service starts, so later taps skip the start
                        // while the preference stays true; if prefs were null the comparison is
                        // false and nothing starts.
                        if (prefs?.isAllRunningService() == false) {
                            prefs?.setAllRunningService(true)
                            AppUtils.startCallService(this)
                        }
                        AppUtils.sendListRefreshBroadcast(this)
                    } else {
                        Toast.makeText(this, "Add Valid Number", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "First Add Number", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Please Add Country Code", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<LinearLayout>(R.id.bottom_banner_ad).addView(getAdView())
        engine.app.analytics.logAnalyticsEvent(this, "FIREBASE_ADD_DIALPAD_BLOCK")
        // Every change to the search text refilters the list.
        searchInput?.b {
            filterContacts(it)
        }
    }

    /**
     * Inverse of showContactsView: hides the add-via-contact panel and the add and search buttons,
     * and shows the cancel button and result list.
     */
    private fun showDialpadView() {
        findViewById<LinearLayout>(R.id.add_via_contact).visibility = View.GONE
        cancelButton?.visibility = View.VISIBLE
        listContainer?.visibility = View.VISIBLE
        addContactButton?.visibility = View.GONE
        searchButton?.visibility = View.GONE
    }

    /**
     * Resets the builder before listening, so restyled text starts from nothing rather than from
     * an earlier session.
     */
    private fun attachTextWatcher(editText: EditText) {
        spannableBuilder = SpannableStringBuilder()
        editText.addTextChangedListener(this)
    }

    /**
     * Adds the watcher and '+' only if focus actually reached the country field. Sending '+' fires
     * afterTextChanged, which puts a colored '+' into the fresh builder.
     */
    private fun prefillPlusSign() {
        findViewById<MyEditText>(R.id.dialpad_input_country).requestFocus()
        if (findViewById<MyEditText>(R.id.dialpad_input_country).isFocused) {
            attachTextWatcher(findViewById(R.id.dialpad_input_country))
            findViewById<MyEditText>(R.id.dialpad_input_country).sendKeyPress('+')
        }
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Only the last character is styled and appended, so it relies on edits arriving one at a time
     * at the end. For example, with the builder holding "+" and the user typing 4, the field reads
     * "+4", "4" is appended in the dark color and setText replaces the field with the builder. The
     * watcher is detached around setText because that call would otherwise fire this method again
     * and append once more.
     */
    override fun afterTextChanged(s: Editable) {
        // Check if there's a character to color
        if (s.isNotEmpty()) {
            // Temporarily disable the TextWatcher to prevent recursion
            findViewById<MyEditText>(R.id.dialpad_input_country).removeTextChangedListener(this)

            val start = s.length - 1
            val currentChar = s.toString().substring(start)

            // Create a SpannableString and set the color of the last typed character
            val spannableString = SpannableString(currentChar)
            val color = if (currentChar == "+") {
                Color.parseColor("#00C9F2") // Blue color for '+'
            } else {
                Color.parseColor("#202020") // Black color for other characters
            }
            spannableString.setSpan(
                ForegroundColorSpan(color),
                0, 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )


            // Append the colored character to the StringBuilder
            spannableBuilder?.append(spannableString)

            // Set the entire StringBuilder (which includes colored last character) to the EditText
            findViewById<MyEditText>(R.id.dialpad_input_country).setText(spannableBuilder)

            // Move the cursor to the end
            findViewById<MyEditText>(R.id.dialpad_input_country).setSelection(findViewById<MyEditText>(R.id.dialpad_input_country).text.length)

            // Re-enable the TextWatcher
            findViewById<MyEditText>(R.id.dialpad_input_country).addTextChangedListener(this)
        }
    }

    /**
     * Anything not aimed at a focused country field goes to the number field.
     */
    private fun appendDigit(digitChar: Char) {
        if (findViewById<MyEditText>(R.id.dialpad_input_country).isFocused) {
            findViewById<MyEditText>(R.id.dialpad_input_country).sendKeyPress(digitChar)
        } else {
            findViewById<MyEditText>(R.id.dialpad_input).isFocused
            findViewById<MyEditText>(R.id.dialpad_input).sendKeyPress(digitChar)
        }
    }

    /**
     * Detaches the country watcher first, so a deletion is not appended to the builder as if it
     * were a typed character. The watcher is only reattached by prefillPlusSign, which also resets
     * the builder. The DEL event goes only to a field that has focus.
     */
    private fun deleteDigit(view: View) {
        findViewById<MyEditText>(R.id.dialpad_input_country).removeTextChangedListener(this)

        if (findViewById<MyEditText>(R.id.dialpad_input).isFocused) {
            findViewById<MyEditText>(R.id.dialpad_input).dispatchKeyEvent(
                findViewById<MyEditText>(R.id.dialpad_input).createKeyEvent(
                    KeyEvent.KEYCODE_DEL
                )
            )
        }
        if (findViewById<MyEditText>(R.id.dialpad_input_country).isFocused) {
            findViewById<MyEditText>(R.id.dialpad_input_country).dispatchKeyEvent(
                findViewById<MyEditText>(R.id.dialpad_input).createKeyEvent(
                    KeyEvent.KEYCODE_DEL
                )
            )
        }
        view.g()
        // Deleting the last character of the country field brings the '+' back, so the field is
        // refilled rather than left empty.
        if (findViewById<MyEditText>(R.id.dialpad_input_country).length() == 0) {
            prefillPlusSign()
        }
    }

    /**
     * Both fields are cleared with the watcher off, and then prefillPlusSign restores the '+' and
     * a fresh builder.
     */
    private fun clearAllInput() {
        findViewById<MyEditText>(R.id.dialpad_input_country).removeTextChangedListener(this)
        findViewById<MyEditText>(R.id.dialpad_input).setText("")
        findViewById<MyEditText>(R.id.dialpad_input_country).setText("")
        if (findViewById<MyEditText>(R.id.dialpad_input_country).length() == 0) {
            prefillPlusSign()
        }
    }

    /**
     * A contact matches when it.b(text) holds, or when its name, after w() and after keypad
     * letters are turned into digits, contains the text ignoring case. For example, a name of Bob
     * becomes "262", so typing "26" matches. Sorting by the negated test puts true cases first,
     * and sortedBy keeps the earlier order within each group.
     */
    private fun filterContacts(text: String) {
        val adapter = findViewById<MyRecyclerView>(R.id.dialpad_list).adapter as? ContactListAdapter
        val filtered = allContacts.filter {
            it.b(text) || PhoneNumberUtils.convertKeypadLettersToDigits(it.name.w()).contains(
                text,
                true
            )
        }
        filteredContacts = ArrayList(filtered.sortedBy { !it.b(text) })

        // A new adapter is built on each call, so filteredContacts and the displayed rows always
        // refer to the same list.
        val updatedAdapter = ContactListAdapter(this, filteredContacts, this, this)
        findViewById<MyRecyclerView>(R.id.dialpad_list).adapter = updatedAdapter

        findViewById<MyTextView>(R.id.dialpad_placeholder).d(filteredContacts.isEmpty())
        findViewById<MyRecyclerView>(R.id.dialpad_list).d(filteredContacts.isNotEmpty())
    }

    private fun disableSoftKeyboard() {
        findViewById<MyEditText>(R.id.dialpad_input_country).setShowSoftInputOnFocus(false)
        findViewById<MyEditText>(R.id.dialpad_input).setShowSoftInputOnFocus(false)
    }

    /**
     * allContacts becomes the very list passed in, so addAll also grows the caller's list. Sorting
     * happens only when the cursor yields extra contacts.
     */
    private fun setContacts(contacts: ArrayList<SimpleContact>) {
        allContacts = contacts
        val myContacts = MyContactsContentProvider.b(this, contactsCursor)
        if (myContacts.isNotEmpty()) {
            allContacts.addAll(myContacts)
            allContacts.sort()
        }
    }

    override fun onCountChanged(count: Int) {}

    /**
     * Uses each contact's first phone number; first() throws on a contact with no numbers. Name
     * and photo are kept for onBlockStateChanged.
     */
    override fun onItemClick(view: View?, position: Int) {
        println("BlockNumberActivity.onViewClicked " + filteredContacts[position].phoneNumbers.first())
        selectedPhotoUri = filteredContacts[position].photoUri
        selectedName = filteredContacts[position].name
        findViewById<MyEditText>(R.id.dialpad_input).setText(filteredContacts[position].phoneNumbers.first())
    }

    override fun onItemLongClick(view: View?, position: Int): Boolean {
        return false
    }

    /**
     * Inserts straight into the repository with no existence check, unlike the block button path
     * through BlockTask. The stored number has spaces stripped, but the toast shows the raw one.
     */
    fun blockContact(contact: SimpleContact) {
        val contactNumber = AppUtils.stripSpaces(contact.phoneNumbers.first())
        val repository = BlockRepository(this)
        val blockContact = BlockContact(contact.name, contact.photoUri, contactNumber)
        repository.insertContact(blockContact)
        Toast.makeText(this, "${contact.phoneNumbers.first()} Blocked", Toast.LENGTH_SHORT).show()
        AppUtils.sendListRefreshBroadcast(this)
        AppUtils.sendRefreshBroadcast(this)
    }

    /**
     * Only a number not yet blocked is stored, and only then does the screen close; a duplicate
     * leaves the input in place.
     */
    override fun onBlockStateChanged(exist: Boolean, contactNumber: String) {
        if (!exist) {
            val repository = BlockRepository(this)
            val blockContact = BlockContact(selectedName, selectedPhotoUri, dialedNumber)
            repository.insertContact(blockContact)
            Toast.makeText(this, "$dialedNumber Blocked", Toast.LENGTH_SHORT).show()
            AppUtils.sendRefreshBroadcast(this)
            finish()
        } else {
            Toast.makeText(this, "$dialedNumber Contact already exist", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is compared as a literal; on a match while this app is the default
        // dialer, the list is refiltered from the current dialpad text.
        if (requestCode == 1005 && isDefaultDialer()) {
            filterContacts(findViewById<MyEditText>(R.id.dialpad_input).a())
        }
    }

    /**
     * In search mode, back only leaves search and empties the field instead of closing the screen.
     */
    override fun onBackPressed() {
        if (searchActive) {
            searchActive = false
            showContactsView()
            searchInput?.setText(null)
        } else {
            super.onBackPressed()
        }
    }

    private fun showContactsView() {
        hideKeyboardFromFocus()
        findViewById<LinearLayout>(R.id.add_via_contact).visibility = View.VISIBLE
        cancelButton?.visibility = View.GONE
        listContainer?.visibility = View.GONE
        addContactButton?.visibility = View.VISIBLE
        searchButton?.visibility = View.VISIBLE
    }

    /**
     * manual_add_btn enters search mode and focuses the search field; cancel leaves it; clear
     * empties the text but stays in search mode.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.manual_add_btn -> {
                showDialpadView()
                toggleKeyboard()
                searchActive = true
                searchInput?.requestFocus()
            }

            R.id.cancel_search_btn -> {
                showContactsView()
                searchActive = false
                hideKeyboardFromFocus()
                searchInput?.setText(null)
            }

            R.id.clear_search_btn -> searchInput?.setText(null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar's up arrow is routed through onBackPressed, so it leaves search mode first,
        // like the back key.
        return when (id) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
