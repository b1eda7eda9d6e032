/*
 * Shows a "more" bottom sheet of menu rows, an auto-record toggle and a banner container.
 * Lifecycle order is onAttach storing the context, then onCreateView inflating fragment_more, then
 * onViewCreated calling setupViews before the base class makes the sheet transparent. Every row
 * click goes to onClick, which logs a named event and then opens a screen or calls a helper. The
 * toggle keeps Prefs.isAllRunningService and the call service in step.
 */
package com.zennolin.callhistory.bottomsheetfragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.app.dashboardnew.enums.TabItemsNew
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.BackUpActivity
import com.zennolin.callhistory.activities.ShowFragmentActivity
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.Prefs
import com.calldorado.Calldorado
import engine.app.adshandler.AHandler
import engine.app.adshandler.PromptHander
import engine.app.analytics.logEvent
import engine.app.serviceprovider.Utils
import java.util.LinkedHashMap

class MoreFragment : BaseBottomDialogFragment(), View.OnClickListener {
    /**
     * Set in onAttach and read by the click branches and the toggle listener.
     */
    private var context: Context? = null
    /**
     * Overriding gives this class its own map, which is the one clearViewCache empties.
     */
    override var viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        fun newInstance() = MoreFragment()
    }

    private fun setupViews(view: View) {
        val layoutCallRecord = view.findViewById<RelativeLayout>(R.id.layoutCallRecord)
        val layoutShare = view.findViewById<RelativeLayout>(R.id.layoutShare)
        val layoutBackUP = view.findViewById<RelativeLayout>(R.id.layoutBackUP)
        val layoutMobileLocator = view.findViewById<RelativeLayout>(R.id.layoutMobileLocator)
        val layoutCDOCenter = view.findViewById<RelativeLayout>(R.id.layoutCDOCenter)
        val layoutUpGradeToPro = view.findViewById<RelativeLayout>(R.id.layoutUpGradeToPro)
        val layoutRateUs = view.findViewById<RelativeLayout>(R.id.layoutRateUs)
        val layoutFreeApps = view.findViewById<RelativeLayout>(R.id.layoutFreeApps)
        val layoutFeedBack = view.findViewById<RelativeLayout>(R.id.layoutFeedBack)
        val layoutAboutUs = view.findViewById<RelativeLayout>(R.id.layoutAboutUs)

        // All ten rows share this fragment as their listener, and onClick tells them apart by view
        // id.
        layoutCallRecord.setOnClickListener(this)
        layoutShare.setOnClickListener(this)
        layoutBackUP.setOnClickListener(this)
        layoutMobileLocator.setOnClickListener(this)
        layoutCDOCenter.setOnClickListener(this)
        layoutUpGradeToPro.setOnClickListener(this)
        layoutRateUs.setOnClickListener(this)
        layoutFreeApps.setOnClickListener(this)
        layoutFeedBack.setOnClickListener(this)
        layoutAboutUs.setOnClickListener(this)

        val toggleBtnAutoRecord = view.findViewById<ToggleButton>(R.id.toggleBtnAutoRecord)
        val tvAutoRecordON = view.findViewById<TextView>(R.id.tvAutoRecordON)
        val tvAutoRecordOFF = view.findViewById<TextView>(R.id.tvAutoRecordOFF)

        // The toggle listener below captures this same Prefs instance.
        val prefs = Prefs(requireContext())
        // The checked state is set before the listener is attached, so restoring it here neither
        // starts nor stops the service.
        if (prefs.isAllRunningService) {
            toggleBtnAutoRecord.isChecked = true
            tvAutoRecordON.visibility = View.VISIBLE
            tvAutoRecordOFF.visibility = View.GONE
        } else {
            tvAutoRecordON.visibility = View.GONE
            tvAutoRecordOFF.visibility = View.VISIBLE
            toggleBtnAutoRecord.isChecked = false
        }

        toggleBtnAutoRecord.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tvAutoRecordON.visibility = View.VISIBLE
                tvAutoRecordOFF.visibility = View.GONE
                prefs.isAllRunningService = true
                // Turning on writes the preference first and then starts the service; turning off
                // mirrors this with stopCallService.
                AppUtils.startCallService(context)
            } else {
                tvAutoRecordON.visibility = View.GONE
                tvAutoRecordOFF.visibility = View.VISIBLE
                prefs.isAllRunningService = false
                AppUtils.stopCallService(context)
            }
        }

        val containerAdView = view.findViewById<LinearLayout>(R.id.containerAdView)
        // Whatever view loadAdView returns is appended to containerAdView.
        containerAdView.addView(loadAdView())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    /**
     * Each branch logs its event first. Only the three branches that start an activity call showAd
     * afterwards. Any id without a branch is ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // The "type" extra carries the enum constant's name as a string, CALLBLOCKER here and
            // MOBILE_LOCATOR in the locator branch.
            R.id.layoutCallRecord -> {
                logEvent(this, "MORE_NUMBER_BLOCKER")
                startActivity(
                    Intent(context, ShowFragmentActivity::class.java)
                        .putExtra("type", TabItemsNew.CALLBLOCKER.name)
                )
                showAd()
            }

            R.id.layoutBackUP -> {
                logEvent(this, "MORE_NUMBER_BACKUP")
                startActivity(
                    Intent(context, BackUpActivity::class.java)
                )
                showAd()
            }

            R.id.layoutMobileLocator -> {
                logEvent(this, "MORE_NUMBER_TRACKER")
                startActivity(
                    Intent(context, ShowFragmentActivity::class.java)
                        .putExtra("type", TabItemsNew.MOBILE_LOCATOR.name)
                )
                showAd()
            }

            R.id.layoutCDOCenter -> {
                logEvent(this, "MORE_CDO_PAGE")
                // The cast requires the attached context to be an Activity.
                Calldorado.c(context as Activity)
            }

            R.id.layoutUpGradeToPro -> {
                logEvent(this, "FIREBASE_DASHBOARD_UPGRADE_TO_PRO")
                AHandler.getInstance().showUpgradeToPro(context, "More")
            }

            R.id.layoutFreeApps -> {
                logEvent(this, "FIREBASE_DASHBOARD_FREE_APP")
                Utils().moreApps(context)
            }

            R.id.layoutFeedBack -> {
                logEvent(this, "FIREBASE_DASHBOARD_FEEDBACK")
                Utils().sendFeedback(context)
            }

            R.id.layoutRateUs -> {
                logEvent(this, "FIREBASE_DASHBOARD_RATE_US")
                // requireActivity throws if the fragment is not attached; the about-us branch
                // relies on it the same way.
                PromptHander().rateUs(true, requireActivity())
            }

            R.id.layoutAboutUs -> {
                logEvent(this, "FIREBASE_DASHBOARD_ABOUT_US")
                AHandler.getInstance().showAboutUs(requireActivity())
            }

            R.id.layoutShare -> {
                logEvent(this, "FIREBASE_DASHBOARD_SHARE")
                Utils().shareApp(context)
            }
        }
    }

    /**
     * setupViews runs before the base class's onViewCreated, which then makes the sheet container
     * transparent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews(view)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog places the returned view itself.
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    /**
     * Same steps as the base class; the call to clearViewCache dispatches to the override below.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Empties this class's own overriding map.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
}
