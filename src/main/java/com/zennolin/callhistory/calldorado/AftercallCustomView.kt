/*
 * Supplies the custom view shown on the after-call screen. getRootView inflates the layout, works
 * out the caller number and refreshes recent calls through AppUtils. It then wires four buttons,
 * each doing its action and then finishing the hosting CallerIdActivity. The search button starts
 * a number lookup whose listener shows a wait dialog only for the per-minute limit message.
 */
package com.zennolin.callhistory.calldorado

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.app.autocallrecorder.utils.Prefs
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.MainActivity
import com.zennolin.callhistory.utils.AppUtils
import com.calldorado.Calldorado
import com.calldorado.search.manual_search.CDOPhoneNumber
import com.calldorado.search.manual_search.CDOSearchProcessListener
import com.calldorado.ui.aftercall.CallerIdActivity
import com.calldorado.ui.views.custom.CalldoradoCustomView
import engine.app.utils.DebugLogger

class AftercallCustomView(context: Context) : CalldoradoCustomView(context) {

    /**
     * Null until getRootView first runs; later runs read it to choose where the number comes from.
     */
    var number: String? = null

    override fun getRootView(): View {
        DebugLogger.log("AftercallCustomView", "Hello getRootView")
        val relativeLayout: RelativeLayout =
            View.inflate(context, R.layout.layout_aftercall_custom_view, relativeViewGroup)
                    as RelativeLayout

        // Logs the stored CALLER_NUMBER, phoneNumber and the call data's phone side by side for
        // debugging.
        Log.d(
            TAG, "sdhcjdjvkdf  getRootView0: ${
                Prefs.getString(
                    context,
                    "CALLER_NUMBER",
                    ""
                )
            }  ${phoneNumber} ${getCallData(context).phone}"
        )

        // Trace: on the first call number is null, so the stored CALLER_NUMBER is used, or "" if
        // none is stored. On a later call number is already set, so it is replaced by
        // getCallData(context).phone.
        if (number.isNullOrEmpty()) {
            number = Prefs.getString(context, "CALLER_NUMBER", "")
            Log.d(TAG, "getRootView1: ${number}")
        } else {
            number = getCallData(context).phone
        }
        System.out.println("getRootView3 $number")
        // Recent calls are reloaded every time the root view is built, before any button is wired.
        AppUtils.loadRecentCalls(context)

        val btnSearch: View = relativeLayout.findViewById<View>(R.id.btnSearch)
        val btnViewDetail: View = relativeLayout.findViewById<View>(R.id.btnViewDetail)
        val btnBackUP: View = relativeLayout.findViewById<View>(R.id.btnBackUP)
        val btnBlockNumber: View = relativeLayout.findViewById<View>(R.id.btnBlockNumber)
        btnSearch.setOnClickListener {
            // The !! requires number to be non-null when the button is tapped; the page closes
            // after the search is started.
            searchNumber(number!!)
            finishCurrentPage()
        }
        btnViewDetail.setOnClickListener {
            Log.d(TAG, "getRootView: $number")
            // Details open only for a non-null number, but the page is finished either way.
            number?.let {
                AppUtils.openCallDetails(
                    context,
                    it
                )
            }
            finishCurrentPage()
        }
        btnBackUP.setOnClickListener {
            // NEW_TASK lets a plain Context start the activity, and CLEAR_TASK starts MainActivity
            // in a fresh task. The two extras ask it to route to the backup screen.
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("click_type", "deeplink")
            intent.putExtra("click_value", "DL_BACK_UP")
            context.startActivity(intent)
            finishCurrentPage()
        }
        btnBlockNumber.setOnClickListener {
            // Any exception from openBlockPage is only logged, so the page still closes.
            try {
                AppUtils.openBlockPage(context)
            } catch (e: Exception) {
                Log.d(TAG, "getRootView: " + e.message)
            }
            finishCurrentPage()
        }

        return relativeLayout
    }

    /** This closes the activity that houses our current view.
     */
    private fun finishCurrentPage() {
        // When calldoradoContext is not a CallerIdActivity, nothing happens.
        if (calldoradoContext is CallerIdActivity) {
            (calldoradoContext as CallerIdActivity).finish()
        }
    }

    private fun searchNumber(number: String) {
        // Of the listener's four callbacks, only v0 acts; G is empty and H and f only log.
        Calldorado.k(
            context,
            CDOPhoneNumber(number),
            object : CDOSearchProcessListener {
                override fun v0(msg: String) {
                    // Only the per-minute search limit message is handled, matched
                    // case-insensitively, and only while the page is still open. All other
                    // messages are ignored.
                    if (msg.contains("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED", true)
                        && (context as? Activity)?.isFinishing != true) {
                        // A context that is not an Activity also passes the check above, since the
                        // safe cast gives null and null != true.
                        val builder = AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        builder.setMessage(context.resources.getString(R.string.plz_wait_cdo))
                        // The single button just cancels the dialog.
                        builder.setPositiveButton("Dismiss") { dialog: DialogInterface, _: Int ->
                            dialog.cancel()
                        }

                        val alertDialog = builder.create()
                        alertDialog.show()
                    }
                }

                override fun G(msg: String) {}
                override fun H() {
                    Log.d("LocationFragment", "Test onSearchSent..")
                }

                override fun f(success: Boolean) {
                    Log.d("LocationFragment", "Test onSearchSent onSearchSuccess......")
                }
            }
        )
    }

}
