/*
 * Gives the app's fragments shared helpers: a permission request that reports its outcome through
 * a callback, keyboard hiding, a default-dialer role request, opening the call details screen, and
 * a banner view from AHandler. A permission result reaches the caller only if requestPermission
 * stored its callback before the system replied with the matching request code.
 */
package com.zennolin.callhistory.fragments

import android.annotation.SuppressLint
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telecom.TelecomManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.CallDetailsActivity
import com.zennolin.callhistory.models.RecentCall
import com.simplemobiletools.commons.extensions.getPermissionString
import com.simplemobiletools.commons.extensions.hasPermission
import com.simplemobiletools.commons.extensions.toast
import com.simplemobiletools.commons.helpers.isQPlus
import engine.app.adshandler.AHandler
import java.util.ArrayList

abstract class BaseFragment : Fragment() {
    private val permissionRequestCode = 101
    /**
     * Holds only the latest pending request's callback; a new request replaces it, so an earlier
     * caller never hears back.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null
    private var awaitingPermission = false
    val viewCache = mutableMapOf<Int, View>()

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        awaitingPermission = false
        // Only results for code 101 with at least one entry reach the callback, and the first
        // permission's grant alone decides the Boolean; an empty result, as on an interrupted
        // request, invokes nothing.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty()) permissionCallback?.invoke(
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        )
    }

    fun requestPermission(permissionId: Int, callback: (Boolean) -> Unit) {
        permissionCallback = null
        // When the permission is already held, the callback runs synchronously with true and
        // nothing is stored, so onRequestPermissionsResult will not call it.
        if (requireContext().hasPermission(permissionId)) callback(true)
        else {
            awaitingPermission = true
            permissionCallback = callback
            requestPermissions(
                arrayOf(requireContext().getPermissionString(permissionId)),
                permissionRequestCode
            )
        }
    }


    fun hideKeyboard(view: View?) {
        if (view == null) return
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

 @SuppressLint("InlinedApi")
    protected fun requestDefaultDialer(context: Context) {
        if (isQPlus()) { // since Android 10
            val roleManager = context.getSystemService(RoleManager::class.java)!!
            // On Android 10 and later nothing happens if the dialer role is unavailable or already
            // held, so no result for code 1005 arrives.
            if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER) && !roleManager.isRoleHeld(RoleManager.ROLE_DIALER)) {
                val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER)
                startActivityForResult(intent, 1005)
            }
        } else { // until Android 10
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).putExtra(
                    TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.packageName)
            // Before Android 10 the intent is sent only when some activity resolves it; otherwise
            // a toast is shown instead.
            if (intent.resolveActivity(context.packageManager) != null) {
                startActivityForResult(intent, 1005)
            } else {
                context.toast(R.string.no_app_found)
            }
        }
    }
    interface PromptPositiveButtonClick


    fun openCallDetails(
        recentCallItem: ArrayList<RecentCall>,
        contactPhotoUri: String
    ) {
        val intent = Intent(activity, CallDetailsActivity::class.java)
        // The list goes in as a Serializable extra; the receiving screen has to read these same
        // keys.
        intent.putExtra("CONTACT_PHOTO_LIST", recentCallItem)
        intent.putExtra("CONTACT_PHOTO_URI", contactPhotoUri)
        startActivity(intent)

    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the map is emptied rather than keep
        // them alive.
        clearViewCache()
    }
    fun clearViewCache() {
        viewCache.clear()
    }
    fun getBannerView(): View {
        return AHandler.getInstance().getBannerRectangle(activity)
    }

    fun showAd() {
        AHandler.getInstance().B0(activity, false)
    }
}
