/*
 * Inflates the fragment_call_detail layout, reads two optional string arguments when created, and
 * empties its own view cache when its view is destroyed.
 */
package com.zennolin.callhistory.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zennolin.callhistory.R

/**
 * Bundle keys read in onCreate; with no arguments bundle, or with a key absent, the matching field
 * stays null.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
class CallDetailFragment : Fragment() {
    private var firstArgument: String? = null
    private var secondArgument: String? = null
    val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstArgument = it.getString(ARG_PARAM1)
            secondArgument = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_call_detail, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps the Int-keyed map from holding views of a destroyed hierarchy after
        // onDestroyView.
        clearViewCache()
    }
    fun clearViewCache() {
        viewCache.clear()
    }

    companion object
}
