/*
 * Fills a RecordDetailListFragment from one RecordingListHelper delivery by writing its
 * recordCount and records directly, then unregisters itself, so each instance handles a single
 * load.
 */
package com.app.dashboardnew.fragments

import android.util.Log
import com.app.autocallrecorder.models.CallRecordInfo
import com.app.dashboardnew.Utils.RecordingListHelper
import com.app.dashboardnew.interfaces.AudioDataModel
import com.app.dashboardnew.interfaces.OnCallAndAudioListener

/**
 * Adds the loaded call recordings to the fragment's list and then stops listening.
 */
class LoadRecordingsListener(private val fragment: RecordDetailListFragment) :
    OnCallAndAudioListener {
    override fun onCallAndAudioLoaded(combineRecoding: List<AudioDataModel>) {
        // Counts every delivered item, including ones that are not CallRecordInfo, so recordCount
        // can be larger than what gets added.
        fragment.recordCount = combineRecoding.size
        if (fragment.recordCount > 0) {

            Log.d("TAG", "onCombineRecordingLoaded: "+fragment.recordCount)
            for (i in combineRecoding.indices) {

                Log.d("TAG", "onCombineRecordingLoaded: 11 "+combineRecoding[i].toString())

                val callRecord = combineRecoding[i]
                if (callRecord is CallRecordInfo) {

                    Log.d("TAG", "onCombineRecordingLoaded: "+callRecord.phoneNumber)
                    // Appends to whatever records already holds; the list is cleared only in the
                    // empty branch below.
                    fragment.records.add(combineRecoding[i])
                }
            }
        } else {
            fragment.records.clear()
        }
        RecordingListHelper.getInstance().removeListener(this)
    }

}
