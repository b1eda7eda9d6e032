/*
 * Hosts either the mobile-locator fragment or the block-calls fragment, picked from a "type" extra
 * holding a TabItemsNew name, and finishes when the extra is absent or names another tab. The
 * toolbar switches between title mode and search mode; searchActive records which one is showing,
 * so back and up close the search before leaving. Text typed in the search box reaches
 * BlockFragment.searchContacts only while that fragment is current.
 */
package com.zennolin.callhistory.activities

import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.app.dashboardnew.enums.TabItemsNew
import com.app.dashboardnew.fragments.LocationFragmentNew
import com.zennolin.callhistory.R
import com.zennolin.callhistory.fragments.BlockFragment
import com.google.android.material.R as MaterialR
import engine.app.analytics.logEvent

class ShowFragmentActivity : BaseActivity(), View.OnClickListener {
    private var currentFragment: Fragment? = null
    private var titleText: TextView? = null
    private var searchIcon: ImageView? = null
    private var searchInput: EditText? = null
    private var searchContainer: RelativeLayout? = null
    private var cancelButton: TextView? = null
    private var clearSearchIcon: ImageView? = null
    /**
     * Set true when the search icon is tapped and false on cancel or back; it decides what
     * onBackPressed does.
     */
    private var searchActive = false
    override fun initViews() {
        setContentView(R.layout.activity_show_fragment)
    }

    override fun initData() {
        val tb = findViewById<View?>(R.id.mToolbar) as Toolbar?
        setSupportActionBar(tb)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        titleText = findViewById<View?>(R.id.f) as TextView?
        searchContainer = findViewById<View?>(R.id.searchContainer) as RelativeLayout?
        searchInput = findViewById<View?>(R.id.editSearch) as EditText?
        cancelButton = findViewById<View?>(R.id.cancel) as TextView?
        cancelButton?.setOnClickListener(this)
        clearSearchIcon = findViewById<View?>(R.id.closeIcon) as ImageView?
        clearSearchIcon?.setOnClickListener(this)
        searchIcon = findViewById<View?>(R.id.searchCallBlock) as ImageView?
        searchIcon?.setOnClickListener(this)
        (findViewById<View?>(R.id.banner_ads_container) as LinearLayout).addView(adView)
        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // setText(null) on cancel and back also fires this watcher with empty text, so
                // clearing the box calls searchContacts with an empty string when BlockFragment is
                // showing.
                if (editable == null) return
                val currentFragment: Fragment? =
                    this@ShowFragmentActivity.currentFragment
                if (currentFragment is BlockFragment) {
                    logEvent(this@ShowFragmentActivity, "CALL_BLOCKER_SEARCH")
                    val blockFragment: BlockFragment =
                        this@ShowFragmentActivity.currentFragment as BlockFragment
                    blockFragment.searchContacts(editable.toString())
                }
            }
        })
        if (intent.hasExtra("type")) {
            // valueOf throws IllegalArgumentException if the string is not a TabItemsNew constant
            // name, and the assertion throws if the extra is present but not a string.
            val tabItemsNew: TabItemsNew = TabItemsNew.valueOf(
                intent.getStringExtra("type")!!
            )
            currentFragment = null
            var title: String? = null
            when (tabItemsNew) {
                TabItemsNew.MOBILE_LOCATOR -> {
                    currentFragment = LocationFragmentNew.newInstance(0)
                    title = getString(R.string.mobile_locator)
                    // The locator tab hides the search icon, so search mode cannot be entered
                    // there.
                    searchIcon?.visibility = View.GONE
                }

                TabItemsNew.CALLBLOCKER -> {
                    currentFragment = BlockFragment()
                    title = getString(R.string.block_calls)
                    searchIcon?.visibility = View.VISIBLE
                }

                else -> {
                    finish()
                }
            }
            titleText?.text = title
            replaceFragment(currentFragment, false, MaterialR.id.container)
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        // The first back press only leaves search mode and empties the box; a second one does the
        // normal back handling.
        if (searchActive) {
            searchActive = false
            showTitleMode()
            searchInput?.setText(null)
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed() // ⬅️ handles search close
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.searchCallBlock -> {
                // Focus is requested after the search views are made visible, since a view that is
                // gone cannot take focus.
                showSearchMode()
                toggleKeyboard()
                searchActive = true
                searchInput?.requestFocus()
            }

            R.id.cancel -> {
                showTitleMode()
                searchActive = false
                hideKeyboardFromFocus()
                searchInput?.setText(null)
            }

            R.id.closeIcon -> {
                // Only empties the text; the activity stays in search mode.
                searchInput?.setText(null)
            }
        }
    }

    private fun showSearchMode() {
        cancelButton?.visibility = View.VISIBLE
        searchContainer?.visibility = View.VISIBLE
        titleText?.visibility = View.GONE
        searchIcon?.visibility = View.GONE
    }

    // Switch back to Title Mode
    private fun showTitleMode() {
        // Only reached when leaving search mode, so it can show the search icon without checking
        // which tab is open.
        cancelButton?.visibility = View.GONE
        searchContainer?.visibility = View.GONE
        titleText?.visibility = View.VISIBLE
        searchIcon?.visibility = View.VISIBLE
    }
}
