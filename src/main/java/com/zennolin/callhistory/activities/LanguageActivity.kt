/*
 * Lets the user pick an app language from a list and stores the chosen row index in Prefs. Tapping
 * a row or Apply passes a language from AppUtils.getLanguageNames() to changeLanguage. When that
 * language differs from the current locale, changeLanguage updates the resource configuration and
 * restarts the app at SplashActivityV3. The row index is shared through Prefs.position:
 * onItemClick writes it, Apply's toast reads it, and Done writes back the value read when the
 * screen opened.
 */
package com.zennolin.callhistory.activities

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.adapter.LanguageAdapter
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.Prefs
import java.util.Locale

class LanguageActivity :BaseActivity(),RecyclerViewClickListener {

    /**
     * Set only by onItemClick, so Apply does nothing until a row has been tapped.
     */
    private  var selectedLanguage: String ?= null
    private var selectedIndex :Int? =0
    /**
     * Prefs position read in initData; Done stores it back, replacing whatever onItemClick wrote
     * in the meantime.
     */
    private var savedIndex :Int? =0
    private var languageAdapter: LanguageAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private var  doneButton: TextView?= null
    private var  applyButton: TextView?= null

    @Suppress("DEPRECATION")
    private  fun changeLanguage(language :String) {
        val resources: Resources = resources
        val metrics: DisplayMetrics = resources.displayMetrics
        val config: Configuration = resources.configuration

        // Same language means no restart: with locale "fr", choosing "fr" returns without any side
        // effect.
        if (config.locale.language!=language) {
            config.locale = Locale(language) // used selected language
            resources.updateConfiguration(config, metrics)

            // restart app to reflect changes
            val intent = Intent(this, SplashActivityV3::class.java)
            // CLEAR_TASK together with NEW_TASK drops the whole back stack, so every screen is
            // rebuilt under the new configuration rather than only this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            finish()
            startActivity(intent)
        }
    }

    private fun setupStatusBar() {
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        window.statusBarColor = resources.getColor(R.color.teal_200)
    }

    private fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        // On ORs the bits into the flags and off clears them: flags 0b0110 with bits 0b0100 and on
        // false gives 0b0010.
        if (on) winParams.flags = winParams.flags or bits else winParams.flags = winParams.flags and bits.inv()
        // Assigning the attributes back is what makes the window apply the changed flags.
        win.attributes = winParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()
        // A light status bar draws dark icons over the teal bar; this assignment replaces any
        // other system UI visibility flags.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

    }

    override fun initViews() {
        setContentView(R.layout.activity_language)

    }

    override fun initData() {
        val toolbar = findViewById<Toolbar>(R.id.mToolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        savedIndex = Prefs(this).position
        recyclerView = findViewById(R.id.mRecyclerView)
        doneButton = findViewById(R.id.done_button)
        applyButton = findViewById(R.id.apply_button)
        doneButton?.setTypeface(null, Typeface.BOLD)
        doneButton?.setOnClickListener { view ->
            val  p = Prefs(this@LanguageActivity)
            p.position = savedIndex!!
            languageAdapter?.notifyDataSetChanged()
            finish()
        }


        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Rows come from the language_list string array, while clicks index
        // AppUtils.getLanguageNames(), so both arrays must list languages in the same order.
        languageAdapter = LanguageAdapter(this,getLanguageList(), this)
        recyclerView.adapter =languageAdapter

        applyButton?.setOnClickListener { view ->

            selectedLanguage?.let { language ->
                changeLanguage(language)
                val p = Prefs(this@LanguageActivity)
                val appName = getLanguageList()
                // p.position was stored by the last onItemClick, so the toast names that row from
                // language_list.
                Toast.makeText(this@LanguageActivity,"You have selected "+appName[p.position], Toast.LENGTH_SHORT).show()
            }


        }
        val adLayout: LinearLayout = findViewById(R.id.a)
        adLayout.addView(getAdView())
    }

    private fun getLanguageList(): Array<String> {
        return resources.getStringArray(R.array.language_list)
    }

    override fun onItemClick(view: View?, position: Int) {
        selectedLanguage = AppUtils.getLanguageNames()[position]
        selectedIndex =position
        // changeLanguage may call finish and start the splash screen, but finish does not end this
        // method, so the index is still saved and the adapter refreshed.
        changeLanguage(selectedLanguage!!)

        val p = Prefs(this@LanguageActivity)
        p.position = selectedIndex!!

        languageAdapter?.notifyDataSetChanged()

    }

    override fun onItemLongClick(view: View?, position: Int): Boolean {

        // Returning false leaves long presses unconsumed.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home-> {
                // The back arrow closes without touching Prefs, so an index saved by onItemClick
                // stays.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
