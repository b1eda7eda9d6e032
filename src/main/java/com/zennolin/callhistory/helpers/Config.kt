/*
 * Stores per-number SIM labels in the private preferences file Prefs. Each number has one key,
 * made of a fixed prefix followed by the number.
 */
package com.zennolin.callhistory.helpers

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers the SIM chosen for a number, by the SIM's label.
 */
class Config(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    fun saveCustomSim(number: String, label: String) {
        prefs.edit().putString(REMEMBER_SIM_PREFIX + number, label).apply()
    }

    /**
     * Returns an empty string, not null, when nothing was saved for the number.
     */
    fun getCustomSim(number: String): String? = prefs.getString(REMEMBER_SIM_PREFIX + number, "")

    companion object {
        private const val REMEMBER_SIM_PREFIX = "remember_sim_"

        fun newInstance(context: Context) = Config(context)
    }
}
