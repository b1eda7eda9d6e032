// Stand-in for Simple-Commons' Context extensions (library not served).
@file:JvmName("ContextKt")

package com.simplemobiletools.commons.extensions

import android.Manifest
import android.content.Context
import android.content.CursorLoader
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.telecom.TelecomManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.simplemobiletools.commons.helpers.MyContactsContentProvider

val Context.telecomManager: TelecomManager get() = getSystemService(Context.TELECOM_SERVICE) as TelecomManager

/** The platform permission behind one of the library's permission ids (9 is CALL_PHONE). */
fun Context.getPermissionString(id: Int) = when (id) {
    1 -> Manifest.permission.READ_EXTERNAL_STORAGE
    2 -> Manifest.permission.WRITE_EXTERNAL_STORAGE
    3 -> Manifest.permission.CAMERA
    4 -> Manifest.permission.RECORD_AUDIO
    5 -> Manifest.permission.READ_CONTACTS
    6 -> Manifest.permission.WRITE_CONTACTS
    7 -> Manifest.permission.READ_CALENDAR
    8 -> Manifest.permission.WRITE_CALENDAR
    9 -> Manifest.permission.CALL_PHONE
    10 -> Manifest.permission.READ_CALL_LOG
    11 -> Manifest.permission.WRITE_CALL_LOG
    12 -> Manifest.permission.GET_ACCOUNTS
    13 -> Manifest.permission.READ_SMS
    14 -> Manifest.permission.SEND_SMS
    15 -> Manifest.permission.READ_PHONE_STATE
    else -> ""
}

fun Context.hasPermission(permId: Int) =
    ContextCompat.checkSelfPermission(this, getPermissionString(permId)) == PackageManager.PERMISSION_GRANTED

/** Shows a short toast; from another thread it is posted to the main thread. */
fun Context.toast(id: Int, length: Int = Toast.LENGTH_SHORT) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(this, id, length).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(this, id, length).show() }
    }
}

fun Context.Z(id: Int, length: Int = Toast.LENGTH_SHORT) = toast(id, length)

/** A loader over the contacts a companion contacts app shares (see MyContactsContentProvider). */
fun Context.getMyContactsCursor() = CursorLoader(this, MyContactsContentProvider.CONTACTS_CONTENT_URI, null, null, null, null)

fun Context.u() = getMyContactsCursor()
