/*
 * Walks the user through contacts, call and phone, and the overlay state reported by Calldorado.g,
 * keeping one checkbox per group in step with what is granted. initData builds the contact list by
 * SDK level and wires the checkboxes, cards and main button to requests.
 * onRequestPermissionsResult ticks or clears boxes; after a denial it offers a dialog leading
 * either to a new request or to the app's settings page. The main button sets permissionRequested
 * so that each granted group chains to the next. onResume re-reads all three states and moves on
 * to TransLaunchFullAdsActivity once every box is ticked, while the skip button moves on at once.
 */
package com.zennolin.callhistory.activities

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import com.zennolin.callhistory.R
import com.zennolin.callhistory.utils.Prefs
import com.calldorado.Calldorado
import engine.app.adshandler.AHandler
import engine.app.analytics.AppAnalyticsKt
import engine.app.listener.OnBannerAdsIdLoaded
import engine.app.openads.AppOpenAdsHandler

/**
 * Permission screen with three groups, each mirrored by a checkbox: u for contactPermissions, v
 * for callPermissions, w for the overlay check. Once all three are checked, grantPermission is set
 * and the launch screen follows.
 */
class PermissionActivity : BaseActivity() {

    private lateinit var bannerAdsLayout: LinearLayout
    private lateinit var skipButton: Button
    private var contactPermissions: Array<String>? = null
    /**
     * Set only by requestMissingPermissions and never cleared. While it is true, a granted
     * contacts result asks for call permissions and a granted call result asks for overlay.
     */
    private var permissionRequested = false // Variable to track if permission has been requested



    /**
     * contactsRequestCode and callRequestCode tell onRequestPermissionsResult which group a result
     * belongs to.
     */
    private var contactsRequestCode = 101
    private var callRequestCode = 102
    private var overlayRequestCode = 103

    /**
     * Call group; onRequestPermissionsResult judges it by grantResults[0], which is READ_CALL_LOG.
     */
    private val callPermissions =
        arrayOf("android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.POST_NOTIFICATIONS")

    override fun initViews() {
        setContentView(R.layout.activity_permission_splash)
    }

    override fun initData() {

        AppAnalyticsKt.a(this,"Permission_Page")


        skipButton = findViewById(R.id.button_skip)
        bannerAdsLayout = findViewById(R.id.banner_ads)
        val bannerAd = AHandler.P().K(this,object : OnBannerAdsIdLoaded{
            override fun y() {}

            override fun l() {}
        })
        bannerAdsLayout.addView(bannerAd)

        // From API 27 the contact group also holds ANSWER_PHONE_CALLS; below that only the two
        // contact permissions are requested.
        contactPermissions = if (Build.VERSION.SDK_INT >= 27) {
            arrayOf(
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.ANSWER_PHONE_CALLS"
            )
        } else {
            arrayOf(
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS"
            )
        }

        // Check and set initial state of checkboxes
        if(hasAllPermissions(contactPermissions!!)) {
            findViewById<CheckBox>(R.id.u).isChecked = true
        } else {
            // The listener is attached only when the group is missing. Setting isChecked from
            // code, as onResume and onRequestPermissionsResult do, also fires it whenever the box
            // changes to checked.
            findViewById<CheckBox>(R.id.u).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    requestPermissionsIfNeeded(contactPermissions!!, contactsRequestCode)
                }
            }
        }

        if(hasAllPermissions(callPermissions)) {
            findViewById<CheckBox>(R.id.v).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.v).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    requestPermissionsIfNeeded(callPermissions, callRequestCode)
                }
            }
        }

        // The w box follows Calldorado.g called with the overlay settings action, here and again
        // in onResume and onRequestPermissionsResult.
        if (Calldorado.g(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            findViewById<CheckBox>(R.id.w).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.w).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    requestOverlayPermission()
                }
            }
        }

        // Each card is a second way in: tapping it requests its group only while that group is
        // still incomplete, and it leaves permissionRequested unchanged.
        findViewById<CardView>(R.id.y).setOnClickListener {
            if(!hasAllPermissions(contactPermissions!!)) {
                requestPermissionsIfNeeded(contactPermissions!!, contactsRequestCode)
            }
        }

        findViewById<CardView>(R.id.z).setOnClickListener {
            if(!hasAllPermissions(callPermissions)) {
                requestPermissionsIfNeeded(callPermissions, callRequestCode)
            }
        }

        findViewById<CardView>(R.id.A).setOnClickListener {
            // Call the method if overlay permission is not granted
            if (!Calldorado.g(this@PermissionActivity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                requestOverlayPermission()
            }
        }

        findViewById<Button>(R.id.e).setOnClickListener {
            requestMissingPermissions()
        }

        // Skip button logic
        skipButton.setOnClickListener {
            skipPermissions()
        }
    }

    override fun onResume() {
        // Re-check permissions status when returning to the activity
        super.onResume()

        // Runs again after returning from app settings or the overlay screen. Relies on initData
        // having set contactPermissions before the first resume, or the !! throws.
        if(hasAllPermissions(contactPermissions!!)) {
            findViewById<CheckBox>(R.id.u).isChecked = true
        }

        if(hasAllPermissions(callPermissions)) {
            findViewById<CheckBox>(R.id.v).isChecked = true
        }

        if (Calldorado.g(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            findViewById<CheckBox>(R.id.w).isChecked = true
        }

        // The gate reads the boxes rather than checking permissions again, so a box the user
        // ticked counts as ticked. When all three are ticked, grantPermission is stored and the
        // launch screen replaces this one.
        if(findViewById<CheckBox>(R.id.u).isChecked &&
            findViewById<CheckBox>(R.id.v).isChecked &&
            findViewById<CheckBox>(R.id.w).isChecked
        ) {
            // Transition to the next screen
            AppAnalyticsKt.a(this@PermissionActivity,"Permission_Allow_All")
            val p = Prefs(this)
            p.grantPermission = true

            launchNextScreen()
            finish() // Finish current activity after launching the next one
        }

    }

    private fun requestOverlayPermission() {
        // AppOpenAdsHandler.b is cleared before leaving for the external screen, as it also is
        // before the denial dialog opens app settings.
        AppOpenAdsHandler.b = false
        // The callback ignores granted and only calls Calldorado.o; the w box is updated in
        // onResume, not here.
        Calldorado.h(this@PermissionActivity, object : Calldorado.OverlayCallback {
            override fun a(granted: Boolean) {
                Calldorado.o(this@PermissionActivity)
            }
        })
    }

    private fun launchNextScreen() {

        // The extra's key and value come from AppMapperConstant. This method does not finish the
        // activity, so each caller calls finish itself.
        val intent = Intent(this, TransLaunchFullAdsActivity::class.java).putExtra(
            AppMapperConstant.getInstance().adsTypeKey,
            AppMapperConstant.getInstance().launchValue
        )
        startActivity(intent)
    }

    private fun requestMissingPermissions() {
        permissionRequested = true

        // Example: with u and w ticked but v not, the else branch requests callPermissions only.
        // If granted, onRequestPermissionsResult sees permissionRequested and continues with the
        // overlay request. Each press requests only the first missing group in the order u, v, w.
        if (findViewById<CheckBox>(R.id.u).isChecked &&
            findViewById<CheckBox>(R.id.v).isChecked &&
            findViewById<CheckBox>(R.id.w).isChecked
        ) {
            // Transition to the next screen
            val p = Prefs(this)
            p.grantPermission = true

            launchNextScreen()
            finish() // Finish current activity after launching the next one

        } else {
            // Check each individual permission and request if not granted
            if (!findViewById<CheckBox>(R.id.u).isChecked) {
                requestPermissionsIfNeeded(contactPermissions!!, contactsRequestCode)
            } else if (!findViewById<CheckBox>(R.id.v).isChecked) {
                requestPermissionsIfNeeded(callPermissions, callRequestCode)
            } else if (!findViewById<CheckBox>(R.id.w).isChecked) {
                requestOverlayPermission()
            }
        }

    }

    private fun skipPermissions() {
        AppAnalyticsKt.a(this,"Permission_Skip_Button")
        // Mark the permission step as done.
        val p = Prefs(this)
        // This is the same flag a full grant sets, so grantPermission being true does not imply
        // that any permission is held.
        p.grantPermission = true

        // Directly launch the next screen.
        launchNextScreen()
        finish() // Finish current activity after launching the next one
    }


    /**
     * Callbacks for showPermissionDialog's two buttons; each receives the dialog so the handler
     * can dismiss it.
     */
    interface ADialogClicked {
        fun onPositive(dialog: DialogInterface?)
        fun onNegative(dialog: DialogInterface?)
    }

    /**
     * Stops at the first permission the platform wants a rationale for. An empty array, or one
     * where no permission wants a rationale, gives false. Android also returns false once the user
     * has chosen not to be asked again, which the result handler treats as needing the settings
     * page.
     */
    fun shouldShowRationale3(permissions: Array<out String>): Boolean {
        var shouldRequestPermissionRationale = false
        for (permission in permissions) {
            shouldRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
            if (shouldRequestPermissionRationale) {
                return true
            }
        }
        Log.d("TAG", "shouldRequestPermissionRationale: $shouldRequestPermissionRationale")
        return shouldRequestPermissionRationale
    }

    fun showPermissionDialog(
        message: String,
        positiveText: String?,
        negativeText: String?,
        listener: ADialogClicked
    ) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setMessage(message)
        // Back cancels the dialog, and because the cancel listener is empty, neither callback runs
        // then; touches outside the dialog are blocked below.
        builder.setCancelable(true)
        builder.setPositiveButton(positiveText) { dialog, which -> listener.onPositive(dialog) }
        builder.setNegativeButton(negativeText) { dialog, which -> listener.onNegative(dialog) }
        builder.setOnCancelListener { dialogInterface: DialogInterface? -> }
        val dialog = builder.create()

        try {
            dialog.setCanceledOnTouchOutside(false)
            // No dialog is shown once the activity is finishing, and any exception from showing it
            // is printed and ignored.
            if (!isFinishing) dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == contactsRequestCode) {
            // Only the first result decides the group: a granted READ_CONTACTS ticks u even if
            // later entries were refused. An empty grantResults, as after an interrupted request,
            // goes to the denial branch.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById<CheckBox>(R.id.u).isChecked = true
                if (permissionRequested) {
                    requestPermissionsIfNeeded(callPermissions, callRequestCode)
                }
            }
            else {
                findViewById<CheckBox>(R.id.u).isChecked = false

                // There are two messages: one for when no rationale is expected and the prompt can
                // no longer appear, one for when asking again is still possible.
                val message = if (!shouldShowRationale3(permissions)) {
                    resources.getString(2131952425)
                } else {
                    resources.getString(2131952110)
                }


                showPermissionDialog(
                    message,
                    resources.getString(R.string.CIAOJHRTSK_DIALOG_BT_OK),
                    resources.getString(R.string.CIAOJHRTSK_DIALOG_BT_CANCEL),
                    object : ADialogClicked {
                        override fun onPositive(dialog: DialogInterface?) {
                            // The rationale is checked again at tap time. Without one, asking
                            // again would return without a prompt, so the app details settings
                            // page opens instead; with one, the group is requested anew.
                            if (!shouldShowRationale3(permissions)) {
                                AppOpenAdsHandler.b = false
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                intent.data = Uri.fromParts("package", packageName, null)
                                startActivity(intent)
                            } else {
                                requestPermissionsIfNeeded(contactPermissions!!, contactsRequestCode)
                            }
                            dialog?.dismiss()
                        }

                        override fun onNegative(dialog: DialogInterface?) {
                            dialog?.dismiss()
                            // Cancel closes the whole permission screen without setting
                            // grantPermission.
                            finish()
                        }
                    })
            }
        } else if (requestCode == callRequestCode) {
            // Mirrors the contacts branch, judged by READ_CALL_LOG at index 0. When chaining, the
            // overlay request is skipped if Calldorado.g already reports it.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById<CheckBox>(R.id.v).isChecked = true
                if (permissionRequested) {
                    if(!Calldorado.g(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                        requestOverlayPermission()
                    }
                }
            } else {
                findViewById<CheckBox>(R.id.v).isChecked = false

                // Same rule as for contacts, with its own pair of messages.
                val message = if (!shouldShowRationale3(permissions)) {
                    resources.getString(2131952110)
                } else {
                    resources.getString(2131952809)
                }


                showPermissionDialog(
                    message,
                    resources.getString(R.string.CIAOJHRTSK_DIALOG_BT_OK),
                    resources.getString(R.string.CIAOJHRTSK_DIALOG_BT_CANCEL),
                    object : ADialogClicked {
                        override fun onPositive(dialog: DialogInterface?) {
                            // Opens the settings page when no rationale remains and requests the
                            // call group again otherwise; the dialog closes in both cases.
                            if (!shouldShowRationale3(permissions)) {
                                AppOpenAdsHandler.b = false
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                intent.data = Uri.fromParts("package", packageName, null)
                                startActivity(intent)
                            } else {
                                requestPermissionsIfNeeded(callPermissions, callRequestCode)
                            }
                            dialog?.dismiss()
                        }

                        override fun onNegative(dialog: DialogInterface?) {
                            dialog?.dismiss()
                            // As with contacts, Cancel finishes the activity without setting
                            // grantPermission.
                            finish()
                        }
                    })
            }
        }
    }
}
