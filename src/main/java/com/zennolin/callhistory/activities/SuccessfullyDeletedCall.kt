/*
 * Shows a one-line message built from the extras that launch puts on the intent: a phone number, a
 * count and a checkbox flag. initData also adds a banner and logs a page event, and the Done
 * button calls showAds before finishing.
 */
package com.zennolin.callhistory.activities

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.appnext.R as AppnextR
import com.zennolin.callhistory.R
import engine.app.analytics.logEvent

class SuccessfullyDeletedCall : BaseActivity() {
    override fun initViews() {
        setContentView(R.layout.deleted_call)
    }

    override fun initData() {
        val phoneNumber = getIntent().getStringExtra("phoneNumber")
        val count = getIntent().getIntExtra("count", 0)
        val isCheckBoxSelect = getIntent().getBooleanExtra("isCheckBoxSelect", false)
        val deletedNumberTv = findViewById<TextView>(AppnextR.id.text2)
        Log.d(
            "SuccessfullyDeletedCall",
            "initializeViews: " + count + " " + phoneNumber + " " + isCheckBoxSelect
        )

        if (phoneNumber == null) {
            finish()
        }
        // A count above 1 appends the remaining number after the quoted phone, e.g. count 3 with
        // phone 12345 gives "<message> '12345' +2"; the checkbox flag chooses which string
        // resource starts the message.
        if (count > 1) {
            if (isCheckBoxSelect) {
                deletedNumberTv.text =
                    resources.getString(R.string.txt_successfully_deleted) + " '" + phoneNumber + "' +" + (count - 1)
            } else {
                deletedNumberTv.text =
                    resources.getString(R.string.number_with_twp_hidden) + " '" + phoneNumber + "' +" + (count - 1)
            }
        } else {
            if (isCheckBoxSelect) {
                deletedNumberTv.text =
                    resources.getString(R.string.txt_successfully_deleted) + " '" + phoneNumber + "'"
            } else {
                // With one item and the flag off, the number sits between two string resources
                // instead of being followed by a count.
                deletedNumberTv.text =
                    resources.getString(R.string.number_with) + " '" + phoneNumber + "' " + resources.getString(
                        R.string.number_with_no_more_expected
                    )
            }
        }
        val doneButton = findViewById<Button>(R.id.btn_reviews_done)
        doneButton.setOnClickListener {
            showAds()
            finish()
        }
        (findViewById<View?>(R.id.banner_ads_container) as LinearLayout).addView(getBannerAdView())
        logEvent(this, "SUCCESSFULLY_DELETE_PAGE")
    }

    companion object {
        /**
         * The extra keys here must match those read in initData; count defaults to 0 and the flag
         * to false when missing.
         */
        fun launch(context: Context, data: String, count: Int, isCheckBoxSelect: Boolean) {
            context.startActivity(
                Intent(context, SuccessfullyDeletedCall::class.java)
                    .putExtra("phoneNumber", data)
                    .putExtra("count", count)
                    .putExtra("isCheckBoxSelect", isCheckBoxSelect)
            )
        }
    }
}
