/*
 * Serves two kinds of page: position 0 is the caller fragment and every other position is the
 * block list. The adapter keeps references to the fragments the pager actually attached, so the
 * host can reach them for refresh, filtering, dialogs and search. instantiateItem swaps in those
 * attached instances, which may be restored ones rather than the fragments created here. Integer
 * codes choose the action: 0 filters callers, 1 opens the block list dialog, and search uses tab 0
 * or 1.
 */
package com.zennolin.callhistory.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zennolin.callhistory.fragments.CallerFragment
import com.q4u.autodelete.fragments.BlockListView

import engine.app.analytics.sendAnalyticsEvent

class PagerAdapter(fm: FragmentManager, private val pageCount: Int) :
    FragmentStatePagerAdapter(fm, pageCount) {


    /**
     * Handed out by getItem when the pager needs a new fragment.
     */
    private var callerFragment: CallerFragment = CallerFragment()
    private var blockListFragment: BlockListView = BlockListView()


    override fun getCount(): Int {
        return pageCount
    }


    /**
     * super may return a fragment restored by the FragmentManager without calling getItem. Keeping
     * it means later calls reach the fragment on screen.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is CallerFragment) {
            callerFragment = fragment
        } else if (fragment is BlockListView) {
            blockListFragment = fragment
        }
        return fragment
    }


    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            callerFragment
        } else {
            blockListFragment
        }
    }


    /**
     * Only turns off swipe-to-refresh on the caller fragment.
     */
    fun refreshCallerData() {

        callerFragment.disableSwipeRefresh()
    }

    fun resetCallerView() {
        callerFragment.enableSwipeRefresh()
    }

    fun onBlockListAction(action: Int, context: Context) {
        if (action == 1) {
            blockListFragment.showHowItWorksDialog(context)
        }
    }

    fun onCallerViewAction(action: Int, view: View) {
        if (action == 0) {
            callerFragment.onFilterClicked(view)
        }

    }

    /**
     * Progress is shown only when loadOrNot is true. The call log is fetched in either case.
     */
    fun refreshCallerFragment(loadOrNot: Boolean) {
        if (loadOrNot) {
            callerFragment.showProgress()
        }
        callerFragment.fetchCallLog()
    }

    /**
     * Sends an analytics event, then searches the chosen tab. Any tab other than 0 or 1 is only
     * logged.
     */
    fun searchRecordings(context: Context, tabPosition: Int, query: String, clearOnEmpty: Boolean) {
        Log.d("TAG", "searchRecordings: $tabPosition")
        when (tabPosition) {
            0 -> {
                sendAnalyticsEvent(context, "Dashboard_Search_Click_For_Caller")
                CallerFragment.SearchAsyncTask(callerFragment, query, clearOnEmpty)
                    .execute()
            }
            1 -> {
                sendAnalyticsEvent(context, "Dashboard_Search_Click_For_Auto")
                blockListFragment.reloadList(query)
            }
        }
    }

}
