/*
 * Collects call-history helpers that other code calls statically: deleting call-log rows, filling
 * names and photos into recent calls, drawing letter avatars for Glide, opening screens, WhatsApp,
 * SMS and share choosers, sending local refresh broadcasts, switching the app language and
 * starting or stopping AllTimeRunningService. Everything lives in the companion, so no instance is
 * needed, and the only shared data are the avatar colour list and the language code table. Several
 * methods start activities with FLAG_ACTIVITY_NEW_TASK, so callers can pass a non-activity
 * context. The one-line methods near the end only forward to the earlier ones under other names.
 */
package com.zennolin.callhistory.utils

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.provider.CallLog
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.CallDetailsActivity
import com.zennolin.callhistory.activities.MainActivity
import com.zennolin.callhistory.activities.SplashActivityV3
import com.zennolin.callhistory.fragments.CallerFragment
import com.zennolin.callhistory.helpers.RecentsHelper
import com.zennolin.callhistory.models.RecentCall
import com.zennolin.callhistory.services.AllTimeRunningService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.simplemobiletools.commons.extensions.e
import com.simplemobiletools.commons.extensions.g
import com.simplemobiletools.commons.extensions.u
import com.simplemobiletools.commons.helpers.MyContactsContentProvider
import com.simplemobiletools.commons.helpers.SimpleContactsHelper

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class AppUtils {

    companion object {
        /**
         * Ten avatar colours stored as Long literals; createPlaceholderBitmap converts the chosen
         * one with toInt, which keeps the low 32 bits as the ARGB int Paint expects.
         */
        private val avatarColors = arrayListOf<Long>().also {
            it.add(3439326413L)
            it.add(3438795263L)
            it.add(3436837119L)
            it.add(3439319256L)
            it.add(3437035483L)
            it.add(3437161471L)
            it.add(3437943551L)
            it.add(3439319790L)
            it.add(3438640128L)
            it.add(3437644313L)
        }

        /**
         * Returns the shared list itself, so a caller that changes it changes the colour of every
         * avatar drawn afterwards.
         */
        fun getAvatarColors() = avatarColors

        /**
         * Draws the letter avatar used when loadImage gets no placeholder; the same name always
         * hashes to the same colour index, so a contact keeps its colour across screens.
         */
        private fun createPlaceholderBitmap(context: Context, name: String): Bitmap {
            val letterToShow = name.g()
            // The bitmap is square, with the side taken from the ic_dialer_selected dimension, so
            // both width and height follow that resource.
            val placeholderSize = context.resources.getDimension(R.dimen.ic_dialer_selected).toInt()
            val bitmap = Bitmap.createBitmap(placeholderSize, placeholderSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val view = TextView(context)
            view.layout(0, 0, placeholderSize, placeholderSize)

            val circlePaint = Paint().apply {
                color = getAvatarColors()[Math.abs(name.hashCode()) % getAvatarColors().size].toInt()
                isAntiAlias = true
            }

            // Half the side serves as text size, circle centre and radius at once: for a 96 px
            // side the circle has radius 48 centred at (48, 48), filling the square edge to edge.
            val wantedTextSize = placeholderSize / 2f
            val textPaint = Paint().apply {
                color = circlePaint.color.e()
                isAntiAlias = true
                textAlign = Paint.Align.CENTER
                textSize = wantedTextSize
            }

            canvas.drawCircle(wantedTextSize, wantedTextSize, wantedTextSize, circlePaint)
            // Subtracting half of descent plus ascent centres the glyphs vertically; ascent is
            // negative, so with ascent -36 and descent 10 the baseline lands at 48 + 13 = 61.
            canvas.drawText(letterToShow, canvas.width / 2f, canvas.height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint)
            view.draw(canvas)

            return bitmap
        }

        /**
         * Returns the country part of the default locale, which shareToWhatsApp turns into a
         * dialling prefix.
         */
        private fun getCountryCode(): String {
            val local: Locale = Locale.getDefault()
            val content = local.country
            return content.toString()
        }

        /**
         * Asks PackageManager for the package; only a NameNotFoundException counts as not
         * installed, any other exception propagates to the caller.
         */
        private fun isPackageInstalled(context: Context, packageName: String): Boolean {
            val pm = context.packageManager
            var app_installed: Boolean
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                app_installed = true
            } catch (e: PackageManager.NameNotFoundException) {
                app_installed = false
            }
            return app_installed
        }

        /**
         * Reads the id and number of every call-log row and deletes matching rows one at a time by
         * _ID.
         */
        fun deleteCallLogsByNumber(context : Context, number : String){
            // Only rows whose stored number, spaces removed, equals the given one are deleted.
            val target = stripSpaces(number)
            // A null cursor from the resolver ends the method without deleting anything.
            val c: Cursor = context.contentResolver.query(
                CallLog.Calls.CONTENT_URI, arrayOf(CallLog.Calls._ID, CallLog.Calls.NUMBER), null, null, null
            ) ?: return
            c.use {
                while (it.moveToNext()) {
                    // Rows with a null number are skipped; for example a stored "98 765 43"
                    // matches the argument "9876543".
                    val stored = stripSpaces(it.getString(1) ?: continue)
                    if (stored == target) {
                        context.contentResolver.delete(
                            CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", arrayOf(it.getString(0))
                        )
                    }
                }
            }
        }

        /**
         * Deletes call-log rows whose number and DATE both equal the given strings exactly; the
         * DATE column holds milliseconds since the epoch, so time has to be that value as text.
         */
        @SuppressLint("SimpleDateFormat")
        fun deleteCallLogByNumberAndTime(
            context: Context,
            number: String,
            time: String
        ) {
            val simpleDateFormatter = SimpleDateFormat("dd MMM | HH:mm aa")
            var log = "DeleteAsyncTask AppUtils.deleteCallLogByNumber: $number $time"
            println(log)
            var final: String = "%"
            for (c in number.toCharArray()) {
                final = final.plus("$c") + "%"
            }
            val c: Cursor = context.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                null,
                null,
                null,
                CallLog.Calls.DATE + " DESC"
            )!!
            var columnIndex = c.getColumnIndex(CallLog.Calls.DATE)
            var columnIndex1 = c.getColumnIndex(CallLog.Calls.NUMBER)
            var columnIndex2 = c.getColumnIndex(CallLog.Calls._ID)

            // Each matching row is deleted by its _ID; an IllegalStateException on one row skips
            // that row and the loop goes on.
            while (c.moveToNext()) {
                try {
                    val dateTime = c.getString(columnIndex)
                    val phoneNumber: String? = c.getString(columnIndex1)
                    val id_mobile: String? = c.getString(columnIndex2)
                    var log2 = "DeleteAsyncTask AppUtils.deleteCallLogByNumber2" + dateTime + " " + time
                    println(log2)

                    if ((phoneNumber == number) && (dateTime == time)) {
                        var log1 = "DeleteAsyncTask AppUtils.deleteCallLogByNumber1 _id $id_mobile"
                        println(log1)
                        val queryString = CallLog.Calls._ID + " LIKE '" + id_mobile + "'"
                        context.contentResolver.delete(
                            CallLog.Calls.CONTENT_URI,
                            queryString,
                            null
                        )
                    }
                } catch (ex: IllegalStateException) {
                }
            }
        }

        /**
         * Runs RecentsHelper.getRecentCalls and, in its callback, copies name and photoUri from a
         * matching contact into each RecentCall in place; nothing is returned, so callers only see
         * the result through those shared objects.
         */
        fun getResentCallList(context: Context) {
            val cursorLoader = context.u()
            // The cursor is loaded once, before the callbacks, and reused inside them.
            val cursor = cursorLoader.loadInBackground()
            val recentsHelper = RecentsHelper(context)
            recentsHelper.getRecentCalls { recents ->
                if (recents != null) {
                    SimpleContactsHelper(context).c(false) { contacts ->
                        // Contacts read from the provider cursor take precedence over the loaded contacts
                        val providerContacts = MyContactsContentProvider.b.b(context, cursor)
                        recents.forEach {
                            var contactFound = false
                            if (providerContacts.isNotEmpty()) {
                                // A contact matches only when its first phone number equals the
                                // call's number exactly, so a number stored second on a contact
                                // never matches.
                                val contact = providerContacts.firstOrNull { c -> c.phoneNumbers.firstOrNull() == it.phoneNumber }
                                if (contact != null) {
                                    it.name = contact.name
                                    it.photoUri = contact.photoUri
                                    contactFound = true
                                }
                            }
                            // Only calls without a provider match fall back to the contacts list;
                            // calls matching neither keep their existing name and photo.
                            if (!contactFound) {
                                val contact = contacts.firstOrNull { c -> c.phoneNumbers.firstOrNull() == it.phoneNumber }
                                if (contact != null) {
                                    it.name = contact.name
                                    it.photoUri = contact.photoUri
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Loads path into imageView through Glide, cropped to a circle; without a given
         * placeholder, a letter avatar for placeholderName is drawn and used both while loading
         * and on error.
         */
        fun loadImage(
            context: Context, path: String, imageView: ImageView,
            placeholderName: String, placeholder: Drawable? = null
        ) {
            var placeholderImage = placeholder
            if (placeholderImage == null) {
                val placeholderBitmap = createPlaceholderBitmap(context, placeholderName)
                placeholderImage = BitmapDrawable(context.resources, placeholderBitmap)
            }

            // DiskCacheStrategy.RESOURCE keeps the decoded, transformed image on disk, so
            // reloading the same path skips decoding and cropping.
            val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(placeholderImage)
                .centerCrop()

            Glide.with(context)
                .load(path)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(placeholderImage)
                .apply(options)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView)
        }

        /**
         * Restarts MainActivity in a cleared task; the two extras tell it to go to the block page.
         */
        fun openBlockPage(context: Context){
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("click_type", "deeplink")
            intent.putExtra("click_value", "DL_BLOCK_PAGE")
            context.startActivity(intent)
        }

        /**
         * Opens call details when RecentsHelper has calls for the number, and the splash screen
         * with FROM_CDO_AFTERCALL otherwise; the size is never negative, so one branch always
         * runs.
         */
        fun openCallDetails(context: Context, number : String){
            Log.d("TAG", "openCallDetails: $number")
            val nameList = RecentsHelper(context).getCallsByNumber(number)
            Log.d("TAG", "openCallDetails1: ${nameList.size}")
            if(nameList.size >0){
                Log.d("TAG", "openCallDetails2: ")
                val intent = Intent(context, CallDetailsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("CONTACT_PHOTO_LIST", nameList)
                intent.putExtra("CONTACT_PHOTO_URI", "")
                context.startActivity(intent)
            }else if(nameList.size == 0){
                Log.d("TAG", "openCallDetails3: ")
                val intent = Intent(context, SplashActivityV3::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("FROM_CDO_AFTERCALL", true)
                context.startActivity(intent)
            }
        }

        /**
         * Opens a WhatsApp chat with the number, or shows a toast when WhatsApp is not installed.
         */
        fun shareToWhatsApp(context: Context, mobileNumber: String) {
            if (isPackageInstalled(context, "com.whatsapp")) {
                var countryCode = ISDCODEtoPhoneNumber.getIsdCode(getCountryCode())
                var mobile_number = mobileNumber

                // Numbers without "+" lose one leading zero and get the device country's dialling
                // code in front: "0987654321" becomes that code followed by "987654321"; "+44..."
                // is used as is.
                if(!mobileNumber.startsWith("+")){
                    if(mobileNumber.startsWith("0")){
                        mobile_number = mobileNumber.substring(1)
                    }
                    mobile_number = countryCode + mobile_number
                }

                // From API 30 the chat opens through the api.whatsapp.com link; below it, the
                // Conversation activity is started directly with a jid built from the number.
                if (Build.VERSION.SDK_INT >= 30) {
                    try {
                        val sendIntent =
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://api.whatsapp.com/send?phone=$mobile_number")
                            )
                        context.startActivity(sendIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    val sendIntent = Intent("android.intent.action.MAIN")
                    sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                    sendIntent.putExtra("jid", "$mobile_number@s.whatsapp.net")

                    try {
                        context.startActivity(sendIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            } else {
                Toast.makeText(
                    context,
                    "Please install WhatsApp to share",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        fun sendRefreshBroadcast(context: Context){
            val intent = Intent("ACTION_REFRESH_RECEIVER")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun sendListRefreshBroadcast(context: Context){

            val intent = Intent(CallerFragment.getRefreshAction())
            intent.putExtra("listRefresh", true)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Opens the SMS app with number and text prefilled; on failure to find an activity a toast
         * appears instead of a crash.
         */
        fun sendSms(context: Context, number: String, msg: String) {

            // Above API 31 an ACTION_SENDTO smsto: intent is used; older versions send ACTION_VIEW
            // with the mms-sms type.
            if (android.os.Build.VERSION.SDK_INT > 31) {
                val sendSMSIntent = Intent(Intent.ACTION_SENDTO)
                sendSMSIntent.setData(Uri.parse("smsto:"))
                sendSMSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                sendSMSIntent.putExtra("address", number)
                sendSMSIntent.putExtra("sms_body", msg)

                try {
                    context.startActivity(sendSMSIntent)
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    Toast.makeText(context, "SMS failed, please try again later.", Toast.LENGTH_SHORT).show()
                }
            } else {
                val sendSMSIntent = Intent(Intent.ACTION_VIEW)

                sendSMSIntent.setData(Uri.parse("smsto:"))
                sendSMSIntent.setType("vnd.android-dir/mms-sms")
                sendSMSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                sendSMSIntent.putExtra("address", number)
                sendSMSIntent.putExtra("sms_body", msg)

                try {
                    context.startActivity(sendSMSIntent)
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    Toast.makeText(context, "SMS failed, please try again later.", Toast.LENGTH_SHORT).show()
                }
            }
        }

        /**
         * Switches the app's resources to the language at pos in getLanguageCodes; pos 0 uses the
         * device language, pos 2 gives "fr", and a pos above 10 throws
         * ArrayIndexOutOfBoundsException.
         */
        fun setLanguage(context: Context, pos : Int) {
            val res : Resources = context.resources
            val dm : DisplayMetrics = res.displayMetrics
            val conf : Configuration = res.configuration

            if (pos == 0) {
                conf.locale = Locale(Locale.getDefault().language)
            } else {
                conf.locale = Locale(getLanguageCodes()[pos])
            }

            // Only this context's Resources change; screens already drawn keep their text until
            // they are recreated.
            res.updateConfiguration(conf, dm)
        }

        fun shareRecentCalls(context: Context, arrayList: ArrayList<RecentCall>){

            Log.d("AftercallCustomView", "Test doRecordingAction333.." + context)
            // On API 24 and above, StrictMode's file URI exposure check is turned off through
            // reflection; a failure is only printed and the share goes on.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    m.invoke(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Log.d("AftercallCustomView", "Test doRecordingAction222.." + arrayList)
            try {
                val callFragment = Intent(Intent.ACTION_SEND_MULTIPLE)
                callFragment.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                callFragment.type = "text/plain"
                // Each call as its name and number on two lines, as shareContact shares one.
                callFragment.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT,
                    ArrayList<CharSequence>(arrayList.map { "${it.name}\n${it.phoneNumber}".trim() }))
                val shareIntent = Intent.createChooser(callFragment, context.resources.getString(R.string.share_call_details))
                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(shareIntent)
            } catch (e: Exception) {
                Log.d("AftercallCustomView", "Test doRecordingAction333.." + e.message)
                e.printStackTrace()
            }
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    m.invoke(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            Log.d("AftercallCustomView", "Test doRecordingAction222.." + arrayList)
            try {
                val callFragment = Intent(Intent.ACTION_SEND_MULTIPLE)
                callFragment.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                callFragment.type = "audio/*"

                val shareIntent = Intent.createChooser(callFragment, context.resources.getString(R.string.share_call_details))
                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(shareIntent)
            } catch (e: Exception) {
                Log.d("AftercallCustomView", "Test doRecordingAction333.." + e.message)
                e.printStackTrace()
            }
        }

        /**
         * Shares one contact as two lines, name then number, through a chooser titled "Share
         * using".
         */
        fun shareContact(context: Context, name: String, number : String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, "$name\n$number")
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(Intent.createChooser(shareIntent, "Share using"))
        }

        /**
         * API 26 and above must use startForegroundService, and Android then requires the service
         * to call startForeground soon after; a null context makes the call do nothing.
         */
        fun startCallService(context: Context?){
            if (Build.VERSION.SDK_INT >= 26) {
                context?.startForegroundService(
                    Intent(
                        context,
                        AllTimeRunningService::class.java
                    )
                )
            }else{
                context?.startService(
                    Intent(
                        context,
                        AllTimeRunningService::class.java
                    )
                )
            }
        }

        /**
         * A null context makes this do nothing.
         */
        fun stopCallService(context : Context?){
            context?.stopService(
                Intent(
                    context,
                    AllTimeRunningService::class.java
                )
            )
        }

        /**
         * Position i here is position i of the app's language list; a new array is built on each
         * call, so callers may change it freely.
         */
        fun getLanguageCodes(): Array<String>{
            return arrayOf("system", "hi", "fr", "es", "ar", "bn", "ru", "de", "it", "fil", "fa")
        }

        /**
         * Only the space character is removed; tabs, dashes and brackets stay, so "+91 98 76"
         * becomes "+919876".
         */
        fun stripSpaces(number : String):String{
            return number.replace(" ","")
        }
    

        /** The companion under the name Java callers reach it by. */
        @JvmField
        val companion = this

        /** loadImage under the name the backup list calls it by. */
        fun loadContactImage(
            context: Context, path: String, imageView: ImageView,
            placeholderName: String, placeholder: Drawable?
        ) = loadImage(context, path, imageView, placeholderName, placeholder)

        /** Applies the saved language position to this activity's resources. */
        fun applyPosition(context: Context, pos: Int) = setLanguage(context, pos)

        /** After a call is placed, the call-log list reloads when the user comes back. */
        fun onCallLaunched(context: Context) = sendListRefreshBroadcast(context)

        /**
         * Same as startCallService.
         */
        fun enableService(context: Context?) = startCallService(context)

        /**
         * Same as stopCallService.
         */
        fun disableService(context: Context?) = stopCallService(context)

        /** Fills names and photos of the recent calls; the after-call view's name for it. */
        fun loadRecentCalls(context: Context) = getResentCallList(context)

        /** The block list changed: the lists that show it reload. */
        fun notifyBlockListChanged(context: Context) = sendRefreshBroadcast(context)

        /**
         * The language each position of the language list switches to, in the order of
         * getLanguageCodes; position 0 is the device's own language.
         */
        fun getLanguageNames(): Array<String> {
            // Safe to overwrite index 0 because getLanguageCodes returns a fresh array; the codes
            // table itself keeps "system".
            return getLanguageCodes().also { it[0] = Locale.getDefault().language }
        }
    }
}
