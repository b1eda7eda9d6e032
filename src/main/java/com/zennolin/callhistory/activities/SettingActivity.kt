/*
 * Settings screen that reflects whether the app is the default dialer as a view's selected state,
 * refreshing it on each resume and when the 1005 request returns. initData wires the toolbar,
 * click handlers, the toggle and the ad banner, then places SettingsFragmentNew in mainView; the
 * click listeners find their views through findCachedViewById, which memoises lookups in
 * viewCache10.
 */
package com.zennolin.callhistory.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import com.app.dashboardnew.fragments.SettingsFragmentNew
import com.zennolin.callhistory.R
import com.calldorado.Calldorado
import engine.app.analytics.logEvent
import java.util.LinkedHashMap

class SettingActivity : BaseActivity() {
    private var toggleButton: ToggleButton? = null

    /**
     * Both onResume and onActivityResult call this, so the state is current after returning from
     * another screen; the safe call skips a missing view.
     */
    private fun refreshDefaultState() {
        findViewById<TextView?>(R.id.d)?.isSelected = isDefaultDialer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1005) {
            refreshDefaultState()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.getItemId() == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshDefaultState()
    }

    override fun initData() {
        setSupportActionBar(findViewById<View?>(R.id.mToolbar) as Toolbar)
        // The assertion holds because setSupportActionBar was just given the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val window = getWindow()
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        (findCachedViewById(R.id.d) as TextView).setOnClickListener {
            Calldorado.c(this@SettingActivity)
        }
        (findCachedViewById(R.id.m0) as RelativeLayout).setOnClickListener {
            logEvent(
                this@SettingActivity,
                "AN_FIREBASE_SETTING_CALL_DO_RADO"
            )
        }
        this.toggleButton = findViewById<View?>(R.id.s) as ToggleButton?
        toggleButton?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                if (isDefaultDialer()) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            startActivity(Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
                        }
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                } else {
                    requestDefaultDialer()
                }
            }
        }
        (findCachedViewById(R.id.B) as RelativeLayout).setOnClickListener {
            Calldorado.c(this@SettingActivity)
        }
        (findViewById<View?>(R.id.banner_ads_container) as LinearLayout).addView(adView)
        hideAds()
        replaceFragment(SettingsFragmentNew.newInstance(0), false, R.id.mainView)
    }

    override fun initViews() {
        setContentView(R.layout.activity_setting)
    }

    private val viewCache10: MutableMap<Int?, View?> = LinkedHashMap<Int?, View?>()
    /**
     * Only non-null results are stored, so a missing id is looked up again on every call; entries
     * are never removed.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache10.get(id)
        if (view == null) {
            view = findViewById<View?>(id)
            if (view != null) {
                viewCache10.put(id, view)
            }
        }
        return view
    }
}
