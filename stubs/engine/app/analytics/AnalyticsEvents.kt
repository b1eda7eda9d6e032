// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
@file:JvmName("AnalyticsEvents")

package engine.app.analytics

import android.content.Context
import androidx.fragment.app.Fragment

// The Kotlin callers' forms of AppAnalyticsKt.logEvent, with a Context or a Fragment.

fun logEvent(context: Context?, event: String) = AppAnalyticsKt.logEvent(context, event)

fun logEvent(fragment: Fragment?, event: String) = AppAnalyticsKt.logEvent(fragment?.context, event)

fun logAnalyticsEvent(context: Context?, event: String) = AppAnalyticsKt.logEvent(context, event)

fun logAnalyticsEvent(fragment: Fragment?, event: String) = AppAnalyticsKt.logEvent(fragment?.context, event)

fun sendAnalyticsEvent(context: Context?, event: String) = AppAnalyticsKt.logEvent(context, event)
