/*
 * Holds one list entry: a text name paired with a drawable image.
 */
package com.zennolin.callhistory.permission.model

import android.graphics.drawable.Drawable

data class AppListModel(
    val name :String,
    val imgRes:Drawable
)
