/*
 * Runs the app's main screen: a two-page pager (call log at index 0, block list at index 1) tied
 * to a bottom navigation bar, a toolbar that switches between a title and a search field, a banner
 * ad container and a row of dashboard shortcuts. initViews starts a permission chain: contact
 * permissions first, then call-log permissions, then an overlay request limited by a stored
 * counter, and last a one-time welcome dialog. onRequestPermissionsResult continues that chain
 * from whichever request returned. Deep links come as a "click_value" intent extra, read in
 * onCreate, after the overlay callback and from a local broadcast receiver. Search, filter and
 * refresh calls pass the pager's current index to PagerAdapter, or -1 when there is no pager.
 */
package com.zennolin.callhistory.activities

import android.Manifest.permission
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.app.autocallrecorder.views.CustomViewPager
import com.app.dashboardnew.activity.ShowFragmentToolsActivity
import com.app.dashboardnew.enums.TabItemsNew
import com.zennolin.callhistory.R
import com.zennolin.callhistory.adapter.PagerAdapter
import com.zennolin.callhistory.fragments.BlockFragment
import com.zennolin.callhistory.fragments.CallerFragment
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.Prefs
import com.calldorado.Calldorado
import com.google.android.material.bottomnavigation.BottomNavigationView
import engine.app.adshandler.AHandler
import engine.app.adshandler.PromptHander
import engine.app.analytics.logEvent
import engine.app.inapp.InAppUpdateManager
import engine.app.listener.InAppUpdateListener
import engine.app.openads.AppOpenAdsHandler
import engine.app.server.v2.DataHubPreference
import engine.app.serviceprovider.Utils

/**
 * Every click registered with `this` lands in onClick and is sent on by view id. Query-listener
 * and update-listener callbacks arrive through the overridden methods further down.
 */
class MainActivity : BaseActivity(), InAppUpdateListener, SearchView.OnQueryTextListener, View.OnClickListener {
    private var blockFragment: Fragment? = null
    private var preferences: Prefrences? = null
    private var menuButton: ImageView? = null
    private var prefs: Prefs? = null
    private var searchBarLayout: RelativeLayout? = null
    private var searchIcon: ImageView? = null
    private var titleText: TextView? = null
    private var searchEditText: EditText? = null
    private var cancelText: TextView? = null
    private var clearButton: ImageView? = null
    private var filterIcon: ImageView? = null
    private var overlayIcon: ImageView? = null
    /**
     * Set by the search icon and cleared by cancel or back. onBackPressed reads it to choose
     * between leaving search and moving between pages.
     */
    private var isSearching = false
    /**
     * Keeps addSearchTextWatcher from attaching a second watcher. A second watcher would run every
     * search callback twice.
     */
    private var searchTextWatcherAdded = false
    /**
     * Assigned in initViews. The retry path in onRequestPermissionsResult reads it, so initViews
     * must have run before any permission result arrives.
     */
    private lateinit var contactPermissions: Array<String>

    private var bottomNav: BottomNavigationView? = null
    private var pagerAdapter: PagerAdapter? = null
    private var viewPager: CustomViewPager? = null
    private lateinit var inAppUpdateManager: InAppUpdateManager
    private var searchView: SearchView? = null
    private var toolbar: Toolbar? = null
    private var callerFragment: Fragment? = null
    /**
     * Holds views by id, filled by findViewCached. Only lookups that found a view are stored.
     */
    private val viewCache8: MutableMap<Int, View> = mutableMapOf()

    /**
     * Records the page index when search opens. In this file it is only read by the log in
     * onQueryTextChange.
     */
    private var savedPageIndex: Int? = 0
    /**
     * Request code 0x65 (101). This is the code used when contactPermissions are requested, and
     * onRequestPermissionsResult branches on it.
     */
    private var callLogRequestCode: Int = 0x65
    /**
     * Request code 0x66 (102). This is the code used when callLogPermissions are requested.
     */
    private var contactsRequestCode: Int = 0x66;

    /**
     * hasAllPermissions must find every entry granted, POST_NOTIFICATIONS included, before
     * initViews moves on to the overlay step.
     */
    private val callLogPermissions = arrayOf(
        permission.READ_CALL_LOG,
        permission.WRITE_CALL_LOG,
        permission.READ_PHONE_STATE,
        permission.CALL_PHONE,
        permission.POST_NOTIFICATIONS,
    )

    override fun setActivityLayout() {
        setContentView(R.layout.activity_main)
    }

    override fun initData() {
    }

    override fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // On API 27 (O_MR1) and above the set holds three permissions, adding ANSWER_PHONE_CALLS.
        // Older devices ask for only the two contact permissions.
        contactPermissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                arrayOf(
                    permission.READ_CONTACTS,
                    permission.WRITE_CONTACTS,
                    permission.ANSWER_PHONE_CALLS
                )
            } else {
                arrayOf(
                    permission.READ_CONTACTS,
                    permission.WRITE_CONTACTS
                )
            }
        preferences = Prefrences(this)
        viewPager = findViewById(R.id.container)
        prefs = Prefs(this)
        filterIcon = findViewById(2131362888)
        overlayIcon = findViewById(R.id.mainCircularProgress)

        // The icon follows the Boolean that Calldorado.g returns for the overlay-settings action:
        // false gives the off drawable, true gives the on drawable.
        if (!Calldorado.g(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            overlayIcon?.setBackgroundResource(R.drawable.overlay_off_ic)
        } else {
            overlayIcon?.setBackgroundResource(R.drawable.overlay_on_ic)
        }
        overlayIcon?.setOnClickListener(this)

        val hasContactPermissions = hasAllPermissions(contactPermissions)

        // Only one permission request is made per launch. If contacts are missing, they are asked
        // for. If contacts are held but the call-log set is not, that set is asked for. Only when
        // both sets are held does the overlay or welcome step run. Requests are asynchronous, so
        // the rest of initViews runs either way.
        if (!hasContactPermissions) {
            requestPermissionsIfNeeded(contactPermissions, callLogRequestCode)
        } else if (!hasAllPermissions(callLogPermissions)) {
            requestPermissionsIfNeeded(callLogPermissions, contactsRequestCode)
        } else {
            val dataHubPreference = DataHubPreference(this)
            val overlayRequestCount = dataHubPreference.getOverlayPromptCount()
            // Stored counts 0 and 1 allow a prompt, and the count is raised before asking. So at
            // most two overlay prompts happen across launches. For example, a stored 1 prompts and
            // saves 2, and the next launch goes to the welcome dialog instead.
            if (overlayRequestCount < 2 && !Calldorado.g(
                    this,
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                )
            ) {

                dataHubPreference.setOverlayPromptCount(overlayRequestCount + 1)
                requestOverlayPermission()
            } else {
                // Reached when the counter is 2 or more, or when Calldorado.g returns true.
                maybeShowWelcomeDialog()
            }


        }

        callerFragment = CallerFragment()
        blockFragment = BlockFragment()



        bottomNav = findViewById(R.id.bottomNav)

        searchBarLayout = findViewById(R.id.search_text_layout)
        titleText = findViewById(R.id.app_title)
        searchEditText = findViewById(R.id.query)
        menuButton = findViewById(R.id.moreMenuBtn)
        menuButton?.setOnClickListener(this)
        cancelText = findViewById(R.id.cancel_text)
        cancelText?.setOnClickListener(this)
        // Sends the current page index to the adapter, or -1 when the pager is missing.
        filterIcon?.setOnClickListener {
            pagerAdapter?.onBlockListAction(viewPager?.currentItem ?: -1, this)
        }
        // Passes the clicked title view so the adapter can act on the call-log page.
        titleText?.setOnClickListener {
            pagerAdapter?.onCallerViewAction(viewPager?.currentItem ?: -1, it)
        }
        clearButton = findViewById(R.id.clear)
        clearButton?.setOnClickListener(this)

        searchIcon = findViewById(R.id.search_icon)
        searchIcon?.setOnClickListener(this)

        // Must come after bottomNav, titleText and searchIcon are found. setupViewPager uses them
        // through safe calls, so if they were still null the listeners and title would silently be
        // skipped.
        setupViewPager()



        val adContainer = findViewById<LinearLayout>(R.id.bannerAd)
        // findViewById must return the bannerAd container here. A layout without it throws on
        // addView.
        adContainer.addView(getAdView())
        // Every shortcut lookup in setupClickListeners uses !!, so the layout must contain all
        // seven ids.
        setupClickListeners()

        // The update check reports back through onUpdateAvailable or onUpdateNotAvailable.
        // onResume uses this lateinit field, so initViews must finish before the first onResume.
        inAppUpdateManager = InAppUpdateManager(this@MainActivity)
        inAppUpdateManager.checkForAppUpdate(this@MainActivity)


        // The flag is cleared before logging, so "Dashboard_First_User" is logged at most once per
        // stored preference.
        if (prefs != null && prefs!!.isFirstDashboardUser) {
            prefs?.setFirstDashboardUser(false)
            logEvent(this@MainActivity, "Dashboard_First_User")
        }

        // Brings the service in line with the stored preference on every initViews, turning it on
        // or off to match.
        if (prefs != null && prefs!!.isServiceEnabled()) {
            AppUtils.enableService(this)
        } else {
            AppUtils.disableService(this)
        }
    }

    /**
     * Page 0 hides the filter and shows the dropdown arrow next to the title. Any other page shows
     * the filter and a plain title. Checking the matching menu item keeps the bottom bar in step
     * with swipes. A full-screen ad request follows every page change routed here.
     */
    private fun updateTabState(tabPosition: Int) {
        if (tabPosition == 0) {
            filterIcon?.visibility = View.GONE
            titleText?.text = resources.getString(R.string.call_log)
            titleText?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.arrow_drop_down,
                0
            )
        } else {
            filterIcon?.visibility = View.VISIBLE
            titleText?.text = resources.getString(R.string.block_list_level)
            titleText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        val menuItem = bottomNav?.menu?.getItem(tabPosition)
        menuItem?.isChecked = true
        hideKeyboard()
        AHandler.getInstance().showFullAds(this, false)
    }

    /**
     * Passing false to setQuery sets the text without firing a submit.
     */
    private fun submitSearch(query: String?) {
        hideKeyboard()
        searchView?.setQuery(query, false)
    }

    private fun setupViewPager() {
        // Builds a two-page adapter. This runs from initViews and again from onActivityResult with
        // request code 1005, each time with a fresh adapter reset to page 0.
        pagerAdapter = PagerAdapter(supportFragmentManager, 2)
        viewPager?.adapter = pagerAdapter
        titleText?.text = resources.getString(R.string.call_log)
        titleText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_drop_down, 0)
        viewPager?.setCurrentItem(0, true)

        // Throws if the layout has no container view, since viewPager is dereferenced with !!.
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                updateTabState(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // A tap only moves the pager. The page-change listener then calls updateTabState for
        // title, filter and menu check. Returning true lets the tapped item show as selected.
        bottomNav?.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_call_log -> {
                    viewPager?.setCurrentItem(0, true)
                    searchIcon?.visibility = View.VISIBLE
                }

                R.id.navigation_blocker_list -> {
                    viewPager?.setCurrentItem(1, true)
                    searchIcon?.visibility = View.VISIBLE
                }
            }

            true
        }
    }


    /**
     * Hides every toolbar action so that only the search field and cancel text remain.
     * exitSearchMode undoes each of these steps.
     */
    private fun enterSearchMode() {
        disableNavigation()
        cancelText?.visibility = View.VISIBLE
        searchBarLayout?.visibility = View.VISIBLE
        titleText?.visibility = View.GONE
        searchIcon?.visibility = View.GONE
        overlayIcon?.visibility = View.GONE
        menuButton?.visibility = View.GONE
        filterIcon?.visibility = View.GONE
    }

    /**
     * Shows the dialog only while isFirstTime() returns false. Storing true right after means
     * later calls skip it.
     */
    private fun maybeShowWelcomeDialog() {
        if (prefs != null && !prefs!!.isFirstTime()) {
            showWelcomeDialog()
            prefs?.setFirstTime(true)
        }
    }


    private fun showWelcomeDialog() {
        // The dialog cannot be cancelled, so only the OK button closes it. The transparent window
        // background lets the layout's own shape show.
        val dialog = Dialog(this, R.style.RightSideDialogTheme).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.welcom_hellow_layout)
            findViewById<Button>(R.id.okBtnWS).setOnClickListener { dismiss() }
            setCancelable(false)
            show()
        }
    }

    /**
     * The filter returns only on page 1, matching the rule in updateTabState.
     */
    private fun exitSearchMode() {
        enableNavigation()
        cancelText?.visibility = View.GONE
        searchBarLayout?.visibility = View.GONE
        titleText?.visibility = View.VISIBLE
        searchIcon?.visibility = View.VISIBLE
        overlayIcon?.visibility = View.VISIBLE
        menuButton?.visibility = View.VISIBLE

        if (viewPager != null && viewPager!!.currentItem == 1) {
            filterIcon?.visibility = View.VISIBLE
        } else {
            filterIcon?.visibility = View.GONE
        }
    }

    private fun requestOverlayPermission() {
        // The app-open ad flag is turned off before the overlay request starts, as it also is
        // before the settings-screen launches in the permission retry paths.
        AppOpenAdsHandler.canShowAppOpenAd = false
        Calldorado.h(
            this,
            object : Calldorado.OverlayCallback {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                override fun a(isGranted: Boolean) {
                    // Whatever the result, handleDeepLink runs afterwards. A deep link waiting on
                    // the intent is therefore acted on once the prompt closes. Calldorado.o runs
                    // only when the callback reports true.
                    if (isGranted) {
                        Calldorado.o(this@MainActivity)
                    }
                    handleDeepLink(this@MainActivity)
                }
            })

    }

    /**
     * Listens for "Exit_Mapper_For_App" local broadcasts. It forwards to handleExitPage only when
     * both "click_type" and "click_value" are present.
     */
    private val exitReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val typeExit = intent.getStringExtra("click_type")
            val exitUrl = intent.getStringExtra("click_value")
            Log.d("EXitPageWithType", "Checking ExitPage On Receive.." + typeExit + "  " + exitUrl)
            if (typeExit != null && exitUrl != null) {
                handleExitPage(typeExit, exitUrl)
            }
        }
    }

    /**
     * Reads "click_value" from the given activity's intent and returns at once when it is absent.
     * Unknown values match no branch and do nothing. Any exception thrown while starting an
     * activity is printed rather than rethrown.
     */
    private fun handleDeepLink(activity: Activity) {
        val clickValue = activity.intent.getStringExtra("click_value") ?: return

        try {
            when (clickValue) {
                "DL_CALL_LOG_PAGE" -> {
                    // "DL_CALL_LOG_PAGE" selects page 0, and "DL_AUTODELETE" below selects page 1,
                    // without leaving this screen.
                    viewPager?.currentItem = 0
                }

                "DL_BLOCK_PAGE" -> {
                    startActivity(
                        Intent(activity, ShowFragmentActivity::class.java).putExtra(
                            "type",
                            TabItemsNew.CALLBLOCKER.name
                        )
                    )
                }

                "DL_CALL_LOG_BLOCK" -> {
                    startActivity(
                        Intent(activity, ShowFragmentActivity::class.java).putExtra(
                            "type",
                            TabItemsNew.CALLBLOCKER.name
                        )
                    )
                }

                "DL_AUTODELETE" -> {
                    viewPager?.currentItem = 1
                }

                "DL_CALLERID" -> {
                    startActivity(
                        Intent(activity, ShowFragmentActivity::class.java).putExtra(
                            "type",
                            TabItemsNew.MOBILE_LOCATOR.name
                        )
                    )
                }

                "DL_ADD_BLOCK_DIAL" -> {
                    startActivity(
                        Intent(activity, ShowFragmentActivity::class.java).putExtra(
                            "type",
                            TabItemsNew.CALLBLOCKER.name
                        )
                    )
                    // Two activities start back to back: the fragment host first, then the
                    // block-number screen on top of it. The next branch does the same with the
                    // block-contact screen.
                    val intent = Intent(activity, BlockNumberActivity::class.java)
                    activity.startActivity(intent)
                }

                "DL_ADD_BLOCK_CONTACT" -> {
                    startActivity(
                        Intent(activity, ShowFragmentActivity::class.java).putExtra(
                            "type",
                            TabItemsNew.CALLBLOCKER.name
                        )
                    )
                    val intent = Intent(activity, BlockContactActivity::class.java)
                    activity.startActivity(intent)
                }

                "DL_Permission_CDO" -> {
                    handleCdoPermission()
                }

                "DL_BACK_UP" -> {
                    val intent = Intent(activity, BackUpActivity::class.java)
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleCdoPermission() {}

    /**
     * Acts only when the type contains "deeplink", ignoring case. For example, type "DeepLink"
     * with "gcm_rateapp" goes to the ad handler's mapper. Type "deeplink" with "DL_BLOCK_PAGE"
     * goes through handleDeepLink, and then this activity finishes.
     */
    private fun handleExitPage(exitUrlType: String?, exitUrl: String?) {
        if (exitUrlType == null || exitUrl == null) return

        try {
            Log.d(
                "EXitPageWithType",
                "Checking ExitPage On Mapper Calling.." + exitUrlType + "  " + exitUrl
            )
            if (exitUrlType.contains("deeplink", true)) {
                when (exitUrl) {
                    "gcm_force_appUpdate", "gcm_shareapp",
                    "gcm_feedback", "gcm_rateapp",
                    "gcm_removeads", "gcm_moreapp" -> AHandler.getInstance().callingForMapper(this, exitUrl)

                    else -> {
                        // handleDeepLink reads extras from activity.intent, so the values are
                        // written onto this activity's own intent first.
                        intent.putExtra("click_type", exitUrlType).putExtra("click_value", exitUrl)
                        handleDeepLink(this)
                        finish()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            println("AHandler.callingForMapper excep " + e.message)
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The SearchManager.QUERY extra may be null, and it is passed through to submitSearch as
        // is.
        submitSearch(intent.getStringExtra(SearchManager.QUERY))
    }

    /**
     * Returning true marks the submit as handled. Filtering itself happens in the text watcher.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        hideKeyboard()
        return true
    }

    /**
     * Only logs. Results change through the watcher added in addSearchTextWatcher.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        Log.d(
            "TAG",
            "onQueryTextChange: $newText ${savedPageIndex} ${bottomNav?.selectedItemId}"
        )
        return true
    }

    override fun onResume() {
        super.onResume()
        // Throws if initViews has not yet set inAppUpdateManager.
        inAppUpdateManager.checkUpdateStatus()
    }

    override fun onUpdateAvailable() {
        println("InAppUpdateManager MainActivity.onUpdateAvailable ")
    }

    /**
     * Also reached from onActivityResult when request code 530 returns anything other than
     * RESULT_OK. In both cases the launch prompt is shown.
     */
    override fun onUpdateNotAvailable() {
        println("InAppUpdateManager MainActivity.onUpdateNotAvailable ")
        AHandler.getInstance().handleLaunchPrompt(this)
    }

    /**
     * Retry and exit callbacks for showPermissionDialog. Each receives the dialog so it can
     * dismiss it.
     */
    interface ADialogClicked {
        fun onRetry(dialog: DialogInterface?)
        fun onExit(dialog: DialogInterface?)
    }

    /**
     * Notification extras are copied to the tool screen only when PARAM_FROM_NOTI is true.
     * Otherwise only "type" is sent.
     */
    private fun openShowFragmentTool(tin: TabItemsNew) {
        Log.d("ToolFragment", "Hello Test openShowFragmentActivity")
        val tempFromNoti = intent.getBooleanExtra("PARAM_FROM_NOTI", false)
        val fileTypeNoti = intent.getStringExtra("PARAM_FILE_TYPE")
        val bundleKey = intent.getStringExtra("PARAM_FILE_PATH")
        // From here `intent` is the new local Intent. The three reads above it use the activity's
        // own intent.
        val intent = Intent(this, ShowFragmentToolsActivity::class.java)
        intent.putExtra("type", tin.name)
        if (tempFromNoti) {
            intent.putExtra("PARAM_FILE_TYPE", fileTypeNoti)
            intent.putExtra("PARAM_FILE_PATH", bundleKey)
            intent.putExtra("PARAM_FROM_NOTI", tempFromNoti)
        }
        startActivity(intent)
    }

    private fun setupClickListeners() {
        // Each shortcut uses !!, so a missing id throws while the listeners are being set up.
        findViewCached(R.id.callerIdMain)!!.setOnClickListener {
            openShowFragmentTool(TabItemsNew.MOBILE_LOCATOR)
        }
        findViewCached(R.id.appLock)!!.setOnClickListener {
            logEvent(this@MainActivity, "FIREBASE_DASHBOARD_FREE_APP")
            Utils().openFreeApp(this@MainActivity)
        }
        findViewCached(R.id.share)!!.setOnClickListener {
            logEvent(this@MainActivity, "FIREBASE_DASHBOARD_SHARE")

            Utils().shareApp(this@MainActivity)
        }
        findViewCached(R.id.feedback)!!.setOnClickListener {
            logEvent(this@MainActivity, "FIREBASE_DASHBOARD_FEEDBACK")
            Utils().sendFeedback(this@MainActivity)
        }
        findViewCached(R.id.moreApp)!!.setOnClickListener {
            AHandler.getInstance().showMoreApps(this@MainActivity)
        }
        findViewCached(R.id.rateUs)!!.setOnClickListener {
            PromptHander().showRateDialog(true, this@MainActivity)
        }
        findViewCached(R.id.removeAds)!!.setOnClickListener {
            logEvent(this@MainActivity, "FIREBASE_DASHBOARD_UPGRADE_TO_PRO")
            AHandler.getInstance().openPremiumPage(this@MainActivity, "Dashboard")
        }
    }

    private fun addSearchTextWatcher() {
        // One watcher serves every search, however often the search is opened.
        if (searchTextWatcherAdded) return
        searchTextWatcherAdded = true
        // Each edit calls searchRecordings twice, once from onTextChanged and once from
        // afterTextChanged. For example, typing "a" into an empty field sends ("a", false) twice.
        // Clearing the field sends ("", false) and then ("", true).
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    // pagerAdapter is dereferenced with !!. The watcher is only attached from the
                    // search icon click, after initViews has built the adapter.
                    pagerAdapter!!.searchRecordings(
                        this@MainActivity,
                        viewPager?.currentItem ?: -1,
                        s.toString(),
                        false
                    )
                } else if (s.length == 0) {
                    pagerAdapter!!.searchRecordings(
                        this@MainActivity,
                        viewPager?.currentItem ?: -1,
                        "",
                        true
                    )
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                pagerAdapter!!.searchRecordings(
                    this@MainActivity,
                    viewPager?.currentItem ?: -1,
                    s.toString(),
                    false
                )
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            callLogRequestCode -> {

                // The contact set came back granted. Next, the call-log set is requested if
                // missing, otherwise the chain finishes with welcome, refresh and overlay.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (!hasAllPermissions(callLogPermissions)) {
                        requestPermissionsIfNeeded(callLogPermissions, contactsRequestCode)
                    } else {
                        maybeShowWelcomeDialog()
                        pagerAdapter?.refreshCallerFragment(true)
                        if (!Calldorado.g(
                                this,
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                            )
                        ) {

                            requestOverlayPermission()
                        }
                    }
                } else {
                    // With no rationale to show (never asked, or "don't ask again" chosen), the
                    // allow-all message is used. Otherwise the other message is used.
                    val showRationale = shouldShowRationale2(permissions)
                    val message = if (!showRationale) {
                        resources.getString(R.string.allow_all_permission_str)
                    } else {
                        resources.getString(R.string.grant_storage_permission)
                    }
                    showPermissionDialog(
                        message, resources.getString(R.string.retry), resources.getString(
                            R.string.exit
                        ),
                        object : ADialogClicked {
                            override fun onRetry(dialog: DialogInterface?) {
                                // Without a rationale the system will not show the request again,
                                // so Retry opens this app's details page in Settings. With a
                                // rationale, Retry requests contactPermissions again.
                                if (!shouldShowRationale2(
                                        permissions
                                    ) as Boolean
                                ) {
                                    AppOpenAdsHandler.canShowAppOpenAd = false
                                    val intent = Intent()
                                    intent.action =
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri = Uri.fromParts(
                                        "package",
                                        packageName, null
                                    )
                                    intent.data = uri
                                    startActivity(intent)
                                } else {
                                    requestPermissionsIfNeeded(
                                        contactPermissions,
                                        callLogRequestCode
                                    )
                                }

                                dialog?.dismiss()
                            }

                            override fun onExit(dialog: DialogInterface?) {
                                dialog?.dismiss()
                                // Exit closes the dialog and ends the activity.
                                finish()

                            }
                        })
                }
            }

            // Mirror of the branch above for the call-log set. After a grant it checks the contact
            // set before finishing the chain.
            contactsRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (!hasAllPermissions(contactPermissions)) {
                        requestPermissionsIfNeeded(contactPermissions, callLogRequestCode)
                    } else {
                        maybeShowWelcomeDialog()
                        pagerAdapter?.refreshCallerFragment(true)
                        if (!Calldorado.g(
                                this,
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                            )
                        ) {

                            requestOverlayPermission()
                        }
                    }

                } else {
                    // The rationale result picks which of the two messages the dialog shows.
                    val showRationale = shouldShowRationale2(permissions)
                    val message = if (!showRationale) {
                        resources.getString(R.string.grant_storage_permission)
                    } else {
                        resources.getString(2131952809)
                    }
                    showPermissionDialog(
                        message, resources.getString(R.string.retry), resources.getString(
                            R.string.exit
                        ),
                        object : ADialogClicked {
                            override fun onRetry(dialog: DialogInterface?) {
                                if (!shouldShowRationale2(
                                        permissions
                                    ) as Boolean
                                ) {
                                    AppOpenAdsHandler.canShowAppOpenAd = false
                                    val intent = Intent()
                                    intent.action =
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri = Uri.fromParts(
                                        "package",
                                        packageName, null
                                    )
                                    intent.data = uri
                                    startActivity(intent)
                                } else {
                                    // With a rationale, Retry requests callLogPermissions again
                                    // under their own request code.
                                    requestPermissionsIfNeeded(
                                        callLogPermissions,
                                        contactsRequestCode
                                    )
                                }

                                dialog?.dismiss()
                            }

                            override fun onExit(dialog: DialogInterface?) {
                                dialog?.dismiss()
                                finish()

                            }
                        })
                }
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun shouldShowRationale2(permission: Array<out String>): Boolean {
        var shouldShow = false
        for (per in permission) {
            shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, per)
            if (shouldShow) {
                return true
            }
        }

        Log.d("TAG", "shouldRequestPermissionRationale: $shouldShow")
        return shouldShow
    }

    /**
     * The dialog is skipped while the activity is finishing. Back still cancels it through
     * setCancelable(true), and the empty cancel listener means neither callback runs in that case.
     */
    fun showPermissionDialog(
        message: String,
        retryText: String?,
        exitText: String?,
        l: ADialogClicked
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setMessage("" + message)
        builder.setCancelable(true)
        builder.setPositiveButton(
            retryText
        ) { dialogInterface, _ -> l.onRetry(dialogInterface) }
        builder.setNegativeButton(
            exitText
        ) { dialogInterface, _ -> l.onExit(dialogInterface) }
        builder.setOnCancelListener { }

        val alertDialog = builder.create()
        try {
            alertDialog!!.setCanceledOnTouchOutside(false)
            if (!this@MainActivity.isFinishing) {
                alertDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Disables every bottom-bar item so pages cannot be switched from the bar while searching.
     * bottomNav must be non-null here.
     */
    fun disableNavigation() {
        viewPager?.setPagingEnabled(true)

        for (i in 0 until bottomNav!!.menu.size()) {
            bottomNav!!.menu.getItem(i).isEnabled = false  // Disable each item
        }

    }

    /**
     * Re-enables every bottom-bar item. This is the reverse of disableNavigation.
     */
    fun enableNavigation() {
        viewPager?.setPagingEnabled(false)
        for (i in 0 until bottomNav!!.menu.size()) {
            bottomNav!!.menu.getItem(i).isEnabled = true  // Enable each item
        }

    }

    fun getBottomNav(): BottomNavigationView? = bottomNav

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1005 rebuilds the pager. Request code 530 with any result other than
        // RESULT_OK cancels the update manager and falls back to onUpdateNotAvailable.
        if (requestCode == 1005) {
            setupViewPager()
        }
        if (requestCode == 530) {
            if (resultCode != RESULT_OK) {
                inAppUpdateManager.cancel()
                onUpdateNotAvailable()
                println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_CANCELED $resultCode")
            } else {
                println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_OK $resultCode")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Deep links run right after super.onCreate. The receiver registered here is unregistered
        // in onDestroy.
        handleDeepLink(this)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(exitReceiver, IntentFilter("Exit_Mapper_For_App"))
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Wrapped in try so a failed unregister does not throw out of onDestroy.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // The search text is cleared on every back press, which fires the watcher with an empty
        // query. On page 1 outside search, back goes to page 0. On page 0, back shows the exit
        // prompt.
        searchEditText?.setText(null)
        if (isSearching) {
            isSearching = false
            exitSearchMode()
            searchEditText?.setText(null)
            // Leaving search by back also refreshes the caller list, consuming this back press.
            pagerAdapter?.refreshCallerFragment(false)
            return
        }
        if (viewPager != null && viewPager?.currentItem == 0) {

            AHandler.getInstance().showExitPrompt(this, findViewById<View>(R.id.cardContainer))

        } else {
            viewPager?.currentItem = 0
        }

    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.search_icon -> {
                // The page index is saved and the watcher attached before focus moves to the
                // field. The later focus and typing therefore search the page that was showing.
                enterSearchMode()
                savedPageIndex = viewPager?.currentItem
                addSearchTextWatcher()
                toggleKeyboard()
                isSearching = true
                searchEditText?.requestFocus()
                pagerAdapter?.refreshCallerData()
            }

            R.id.cancel_text -> {
                exitSearchMode()
                isSearching = false
                hideKeyboard()
                searchEditText?.setText(null)
                // Cancel clears the text, resets the caller view and refreshes the caller list, so
                // the list leaves its search state.
                pagerAdapter?.resetCallerView()
                pagerAdapter?.refreshCallerFragment(false)
            }

            R.id.clear -> {
                searchEditText?.setText(null)
            }

            R.id.moreMenuBtn -> {
                showMoreMenu()
            }

            R.id.mainCircularProgress -> {
                // When Calldorado.g returns false, the app-open ad flag is turned off and
                // Calldorado.h runs. Its callback sets the icon to on or off by result and calls
                // Calldorado.c only on true. Otherwise Calldorado.c is called directly.
                if (!Calldorado.g(
                        this,
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                    )
                ) {
                    AppOpenAdsHandler.canShowAppOpenAd = false
                    Calldorado.h(
                        this,
                        object : Calldorado.OverlayCallback {
                            override fun a(isGranted: Boolean) {
                                if (isGranted) {
                                    overlayIcon?.setBackgroundResource(R.drawable.overlay_on_ic)
                                    Calldorado.c(this@MainActivity)
                                } else {
                                    overlayIcon?.setBackgroundResource(R.drawable.overlay_off_ic)
                                }
                            }
                        })
                } else {
                    Calldorado.c(this)
                }
            }
        }
    }


    /**
     * Misses are not stored, so an id that was not found is looked up again on the next call.
     */
    private fun findViewCached(id: Int): View? {
        var view = viewCache8[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache8[id] = view
            }
        }
        return view
    }


}
