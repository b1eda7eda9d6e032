/*
 * Serves as a common base for the app's screens on top of another BaseActivity: onCreate applies a
 * stored position, then runs setActivityLayout, initViews and initData in that order. It also
 * gathers keyboard hiding, ad visibility through AHandler, a one-callback permission flow, call
 * launching and default-dialer checks. requestPermissionWithCallback stores the callback, and
 * onRequestPermissionsResult later hands it the outcome for request code 100.
 */
package com.zennolin.callhistory.activities

import android.annotation.SuppressLint
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zennolin.callhistory.bottomsheetfragment.MoreFragment
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.Prefs
import com.simplemobiletools.commons.extensions.getPermissionString
import com.simplemobiletools.commons.extensions.hasPermission
import com.simplemobiletools.commons.extensions.telecomManager
import com.simplemobiletools.commons.extensions.toast
import com.simplemobiletools.commons.helpers.isMarshmallowPlus
import com.simplemobiletools.commons.helpers.isQPlus
import engine.app.adshandler.AHandler
import engine.app.analytics.logEvent
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity : com.app.autocallrecorder.activities.BaseActivity() {

    val viewCache = mutableMapOf<Int, View>()
    abstract fun initViews()
    abstract fun initData()
    /**
     * Only results carrying this code reach the stored permission callback.
     */
    private val permissionRequestCode = 100
    private var permissionRequestPending = false
    /**
     * Only one callback is kept; each new request or setPermissionCallback replaces it, and it is
     * not cleared after it runs.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null

    /**
     * Does nothing once the activity is finishing or destroyed. When given, onDismiss runs right
     * after show() returns.
     */
    fun showDialogSafely(decorView: View, dialog: AlertDialog, onDismiss: (() -> Unit)? = null) {
        if (!isDestroyed && !isFinishing) {
            dialog.setView(decorView)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            onDismiss?.invoke()
        }

    }

    open fun showAds() {
        AHandler.getInstance().setAdsVisible(this, true)
    }

    open fun hideAds() {
        AHandler.getInstance().setAdsVisible(this, false)
    }

    fun toggleKeyboard() {
        val inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles, so the keyboard is shown if hidden and hidden if showing.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun showMoreMenu() {
        logEvent(
            this@BaseActivity,
            "Dashboard_More_Click"
        )

        val moreFragment = MoreFragment.newInstance()
        moreFragment.show(this@BaseActivity.supportFragmentManager, "MoreFragment")
    }

    override fun attachBaseContext(newBase: Context?) {
        // ViewPump wraps the base context so its interceptors see the views this activity
        // inflates; a null newBase throws.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    open fun getFragmentView(): View? {
        return AHandler.getInstance().getAdView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        AppUtils.applyPosition(this, Prefs(this).position)
        setActivityLayout()
        initViews()
        initData()
    }

    override fun hideKeyboardFromFocus() {
        val activity = this
        // Falls back from the focused view to the content root and then to the decor root, so
        // hideKeyBoard gets a view with a window token.
        val view = activity.currentFocus ?: activity.findViewById<View>(android.R.id.content)
        hideKeyBoard(view ?: activity.window.decorView.rootView)
    }

    override fun hideKeyBoard(view: View?) {

        view ?: return
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequestPending = false
        permissionCallback?.let { callback ->
            if (requestCode == permissionRequestCode && grantResults.isNotEmpty()) {
                val allGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                callback.invoke(allGranted)
            }
        }
    }

    fun requestPermissionWithCallback(permission: Int, callback: (Boolean) -> Unit) {
        // Cleared first so a callback from an earlier request cannot fire for this one.
        permissionCallback = null

        if (!hasPermission(permission)) {
            permissionRequestPending = true
            permissionCallback = callback
            ActivityCompat.requestPermissions(
                this,
                arrayOf(getPermissionString(permission)),
                permissionRequestCode
            )
        } else {
            // Already granted, so the callback runs at once with true and nothing is stored.
            callback(true)
        }
    }

    fun launchCall(
        recipient: String,
        handle: PhoneAccountHandle?
    ) {
        // When granted, the call is placed directly with ACTION_CALL. Otherwise ACTION_DIAL, which
        // needs no permission, opens the dialer with the number filled in.
        requestPermissionWithCallback(9) { granted ->
            val action = if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL
            Intent(action).apply {
                data = Uri.fromParts("tel", recipient, null)
                if (handle != null && isMarshmallowPlus()) {
                    putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", handle)
                }
                // Checking resolveActivity avoids ActivityNotFoundException when nothing handles
                // the intent; onCallLaunched runs only after a successful start.
                if (resolveActivity(packageManager) != null) {
                    startActivity(this)
                    AppUtils.onCallLaunched(this@BaseActivity)
                } else {
                    this@BaseActivity.toast(2131952693)
                }
            }
        }
    }


    fun isDefaultDialer(): Boolean {
        // From Q, RoleManager decides whether the dialer role exists and is held. On Marshmallow
        // to P, TelecomManager's default dialer package is compared with this app's. Earlier
        // releases return false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = getSystemService(RoleManager::class.java)!!
            roleManager.isRoleAvailable(RoleManager.ROLE_DIALER) && roleManager.isRoleHeld(RoleManager.ROLE_DIALER)
        } else if (isMarshmallowPlus()) {
            val telecomManager = telecomManager
            telecomManager.defaultDialerPackage == packageName
        } else {
            false
        }
    }

    /**
     * On Q and later the role request starts only if the dialer role is available and not yet
     * held; otherwise ACTION_CHANGE_DEFAULT_DIALER is used. Both start their activity with request
     * code 1005.
     */
    @SuppressLint("InlinedApi")
    protected fun requestDefaultDialer() {
        if (isQPlus()) {
            val roleManager = getSystemService(RoleManager::class.java) ?: return
            if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
                if (!roleManager.isRoleHeld(RoleManager.ROLE_DIALER)) {
                    val intent =
                        roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER)
                    startActivityForResult(intent, 1005)
                }
            }
        } else {
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName)
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, 1005)
            } else {
                toast(2131952693)
            }
        }
    }

    fun hasAllPermissions(permissions: Array<String>): Boolean {
        // all is true for an empty array, so asking with no permissions counts as granted.
        return permissions.all {
            ContextCompat.checkSelfPermission(this, it) ==
                    PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Returns true only when nothing needs asking. Otherwise it starts the request and returns
     * false, and the stored callback fires for its result only if requestCode is 100.
     */
    fun requestPermissionsIfNeeded(permissions: Array<String>, requestCode: Int): Boolean {
        return if (hasAllPermissions(permissions)) {
            true
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
            false
        }
    }

    fun setPermissionCallback(callback: ((Boolean) -> Unit)?) {
        permissionCallback = callback
    }

    interface PromptPositiveButtonClick {
    }

    /** Sets the screen's layout before initViews; screens that set it in initViews leave it empty. */
    open fun setActivityLayout() {
    }

    /**
     * Aliases for the methods above; setupDialog passes no onDismiss.
     */
    fun hideKeyboard() = hideKeyboardFromFocus()

    fun handlePermission(permission: Int, callback: (Boolean) -> Unit) =
        requestPermissionWithCallback(permission, callback)

    fun setupDialog(view: View, dialog: AlertDialog) = showDialogSafely(view, dialog)
}
