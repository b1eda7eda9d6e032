/*
 * Shared base for the app's screens: it runs runtime permission requests, a password gate on
 * return from the background, ad view lookups, toasts, a progress dialog, fragment transactions
 * and a dialog for editing a recording's phone number. Permissions flow from checkPermissions to
 * askPermissions to onRequestPermissionsResult, which either notifies subclasses through
 * onPermissionStateUpdated or shows showPermissionDialog. That dialog's settings path sets
 * returnedFromSettings so that onResume re-checks pendingPermissions. The static
 * stoppedInBackground flag is shared by every instance, so onRestart opens PasswordPageActivity
 * only after the app itself left the foreground.
 */
package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.interfaces.OnUpdateNumberListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.DebugLogger;
import com.app.autocallrecorder.utils.Prefs;
import com.app.autocallrecorder.views.CustomViewPager;

import engine.app.adshandler.AHandler;
import engine.app.openads.AppOpenAdsHandler;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
  // Set when an activity goes to the background; used to ask for the password on return.
  private static boolean stoppedInBackground = false;
  /**
   * Cached in onCreate; the ad view getters dereference it, so they must not be called before
   * onCreate has run.
   */
  private AHandler adHandler;
  private boolean ready;
  /**
   * Checked as a whole by shouldShowRationale after a denial, not just the permissions that were
   * refused.
   */
  private String[] requiredPermissions;
  /**
   * Permissions from the last denied request; they are requested again from the dialog, or
   * re-checked in onResume after a visit to settings.
   */
  private String[] pendingPermissions;
  /**
   * At most one is shown at a time, because showProgress dismisses the previous dialog before
   * creating another.
   */
  private Dialog progressDialog;

  public BaseActivity() {
    this.requiredPermissions = new String[] { "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE" };
    this.returnedFromSettings = false;
    this.numberInput = null;
    this.timestamp = 0L;
  }

  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    BaseActivity.stoppedInBackground = false;
  }

  /**
   * Request code 100 is the one onRequestPermissionsResult reacts to.
   */
  private void askPermissions(final String[] array) {
    Log.d("TAG", "onClick2: " + array.length);
    ActivityCompat.requestPermissions(this, array, 100);
  }

  /**
   * Falls back from the focused view to the content view, then the window's root view, so
   * hideKeyBoard still gets a window token when nothing has focus.
   */
  private View getFocusedView() {
    View decorView;
    if ((decorView = this.getCurrentFocus()) == null) {
      decorView = this.findViewById(android.R.id.content);
    }
    if (decorView == null) {
      decorView = this.getWindow().getDecorView().getRootView();
    }
    if (decorView == null) {
      decorView = this.findViewById(R.id.B3);
    }
    return decorView;
  }

  /**
   * True when any entry equals 0 (PackageManager.PERMISSION_GRANTED), so a partial grant counts:
   * {-1, 0} returns true, while null or empty returns false.
   */
  private boolean hasGrantedResult(final int[] array) {
    if (array != null && array.length > 0) {
      for (int i = array.length, j = 0; j < i; ++j) {
        if (array[j] == 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True if ANSWER_PHONE_CALLS is listed or the system would show a rationale for any entry; false
   * means the system will not prompt for any of them, so the dialog must send the user to
   * settings.
   */
  private boolean shouldShowRationale(final String[] array) {
    if (array != null && array.length > 0) {
      for (final String s : array) {
        Log.d("TAG", "hasAnyRationalPermission: " + s);
        if (s.equals("android.permission.ANSWER_PHONE_CALLS")) {
          return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, s)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reads the first row of the picked contact's URI, where data1 holds the phone number. Every
   * failure (no URI, a query that throws or returns null, a missing column, an empty number) shows
   * the same error toast and leaves the field unchanged. The null check on numberInput also
   * protects showErrorToast, which reads resources through the view passed in.
   */
  private void readContactNumber(final View view, final Intent intent) {
    if (this.numberInput == null) {
      return;
    }
    final Uri data = intent.getData();
    if (data == null) {
      this.showErrorToast(view, R.string.x0);
      return;
    }
    final String[] projection = { "data1", "display_name" };
    final Cursor query;
    try {
      query = this.getContentResolver().query(data, projection, null, null, null);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      this.showErrorToast(view, R.string.x0);
      return;
    }
    if (query == null) {
      this.showErrorToast(view, R.string.x0);
      return;
    }
    query.moveToFirst();
    final int columnIndex = query.getColumnIndex("data1");
    if (columnIndex == -1) {
      this.showErrorToast(view, R.string.x0);
      return;
    }
    final String string = query.getString(columnIndex);
    query.close();
    if (TextUtils.isEmpty(string)) {
      this.showErrorToast(view, R.string.x0);
      return;
    }
    this.numberInput.setText(string);
    final EditText numberInput = this.numberInput;
    // Moves the cursor to the end of the inserted number.
    numberInput.setSelection(numberInput.length());
  }

  /**
   * When b is true the system may still prompt, so OK requests the array again; when b is false
   * the message adds settings instructions and OK opens this app's details screen. The negative
   * button only dismisses, while cancelling the dialog with back or an outside touch finishes the
   * activity.
   */
  private void showPermissionDialog(final boolean b, final String[] array) {
    final AlertDialog show = new AlertDialog.Builder(this).create();
    show.setTitle("Required Permissions");
    show.setMessage("Please allow required PERMISSIONS to use this app." + (b ? "" : "\nGo to App->Permissions and then enable all PERMISSIONS"));
    show.setButton(-1, this.getString(R.string.J), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialogInterface, int n) {
        BaseActivity.this.pendingPermissions = array;
        if (b) {
          Log.d("TAG", "onClick1: ");
          BaseActivity.this.askPermissions(BaseActivity.this.pendingPermissions);
          return;
        }
        Log.d("TAG", "onClick3: ");
        // Makes the next onResume run checkPermissions on the stored array once the user comes
        // back from settings.
        BaseActivity.this.returnedFromSettings = true;
        AppOpenAdsHandler.canShowAppOpenAd = false;
        final Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", BaseActivity.this.getPackageName(), null));
        BaseActivity.this.startActivity(intent);
      }
    });
    show.setButton(-2, this.getString(R.string.s), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialogInterface, final int n) {
        show.dismiss();
      }
    });
    show.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialogInterface) {
        BaseActivity.this.finish();
      }
    });
    show.show();
  }

  /**
   * Adds the fragment on top of whatever the container already holds instead of replacing it; with
   * addToBackStack, back removes it again. The tag is the class name, so two fragments of one
   * class share a tag.
   */
  public void replaceFragment(final Fragment fragment, final boolean addToBackStack, @IdRes final int containerId) {
    final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
    if (addToBackStack) {
      transaction.addToBackStack(fragment.getClass().toString());
    }
    transaction.add(containerId, fragment, fragment.getClass().getName());
    transaction.commit();
  }

  /**
   * Requests only the entries not yet granted, and calls onPermissionGranted at once when none are
   * missing or the array is null. Example: if READ_CONTACTS is granted and CALL_PHONE is not, only
   * CALL_PHONE is requested.
   */
  protected void checkPermissions(final String[] array) {
    if (array != null) {
      List<String> list = null;
      for (final String s : array) {
        if (ContextCompat.checkSelfPermission(this, s) != 0) {
          if (list == null) {
            list = new ArrayList<>();
          }
          list.add(s);
        }
      }
      if (list != null && list.size() > 0) {
        this.askPermissions(list.toArray(new String[0]));
        return;
      }
    }
    Log.d("Accessibilitychecking", "checkPermissions...");
    this.onPermissionGranted();
  }

  /**
   * getViewPager and getDrawerLayout return null in this class, so each step is skipped unless a
   * subclass overrides them.
   */
  public void lockSwipe() {
    final CustomViewPager viewPager = this.getViewPager();
    final DrawerLayout drawerLayout = this.getDrawerLayout();
    if (viewPager != null) {
      viewPager.setPagingEnabled(false);
    }
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(0);
    }
  }

  public void unlockSwipe() {
    final CustomViewPager viewPager = this.getViewPager();
    final DrawerLayout drawerLayout = this.getDrawerLayout();
    if (viewPager != null) {
      viewPager.setPagingEnabled(true);
    }
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(1);
    }
  }

  /**
   * Filled only when there is a network connection and the user is not ad-free; otherwise the
   * container is hidden.
   */
  public void showBannerAd(final ViewGroup viewGroup) {
    if (Utils.isNetworkConnected(this) && !Slave.isAdFree(this)) {
      viewGroup.setVisibility(View.VISIBLE);
      viewGroup.addView(AHandler.getInstance().getBannerView(this));
      return;
    }
    viewGroup.setVisibility(View.GONE);
  }

  public void hideProgress() {
    try {
      if (this.progressDialog != null && this.progressDialog.isShowing()) {
        this.progressDialog.dismiss();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void replaceFragmentNoStack(final Fragment fragment, @IdRes final int containerId) {
    final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
    transaction.replace(containerId, fragment, fragment.getClass().getName());
    transaction.commit();
  }

  protected void showAlert(final String text) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(text);
    builder.setPositiveButton(this.getString(R.string.y0), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
      }
    });
    builder.create().show();
  }
  EditText numberInput;
  private boolean returnedFromSettings;
  long timestamp;

  public void hideKeyBoard(final View view) {
    if (view == null) {
      return;
    }
    final View view2 = view;
    final InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(view2.getWindowToken(), 0);
    }
  }

  public void showToastById(final int n) {
    final Resources resources = this.getResources();
    if (resources == null) {
      return;
    }
    // 0 is Toast.LENGTH_SHORT.
    Toast.makeText(this.getApplicationContext(), resources.getString(n), 0).show();
  }

  /**
   * Dismisses any earlier dialog first, so repeated calls leave one dialog on screen. The new
   * dialog cannot be cancelled with back, so only hideProgress closes it. Exceptions, such as
   * showing after the window is gone, are logged and dropped.
   */
  public void showProgress() {
    try {
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      this.progressDialog = new Dialog(this, R.style.c);
      this.progressDialog.setContentView(R.layout.i0);
      this.progressDialog.setCancelable(false);
      this.progressDialog.show();
    }
    catch (Exception ex2) {
      ex2.printStackTrace();
    }
  }

  protected void onActivityReady(final Activity activity) {
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Cancelled picks and empty results are ignored.
    if (requestCode == 100 && resultCode == RESULT_OK && intent != null) {
      // Request 100 here comes from the pick button in showEditNumberDialog; permission requests
      // that use the same code arrive in onRequestPermissionsResult instead.
      this.readContactNumber(this.numberInput, intent);
    }
  }

  @Override
  public void onBackPressed() {
    // Cleared before the previous activity restarts, so navigating back inside the app does not
    // bring up the password screen.
    BaseActivity.stoppedInBackground = false;
    super.onBackPressed();
  }

  @Override
  protected void onCreate(@Nullable final Bundle bundle) {
    super.onCreate(bundle);
    this.adHandler = AHandler.getInstance();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 100) {
      if (this.hasGrantedResult(grantResults)) {
        Log.d("TAG", "onRequestPermissionsResult: ");
        // A single granted entry counts as success, and subclasses get onPermissionStateUpdated
        // here rather than onPermissionGranted.
        this.onPermissionStateUpdated();
        return;
      }
      Log.d("TAG", "onRequestPermissionsResult1: ");
      // Rationale is judged over requiredPermissions, while the dialog requests again only the
      // permissions from this result.
      this.showPermissionDialog(this.shouldShowRationale(this.requiredPermissions), permissions);
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // In-app navigation cannot leave the flag set: the next activity's onResume runs before this
    // one's onStop sets it, and later touches or a back press clear it. It is still true here only
    // when the app was left with no interaction in between, and the password screen opens only if
    // PREF_SHOW_PASSWORD is also on.
    if (BaseActivity.stoppedInBackground && Prefs.getBoolean(this, "PREF_SHOW_PASSWORD", false)) {
      this.startActivity(new Intent(this, PasswordPageActivity.class));
    }
    BaseActivity.stoppedInBackground = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseActivity.stoppedInBackground = false;
    // Runs only after a visit to app settings, and the flag is reset below so that ordinary
    // resumes do not request again.
    if (this.returnedFromSettings) {
      Log.d("Accessibilitychecking", "BaseActivity onResume...");
      this.checkPermissions(this.pendingPermissions);
    }
    Log.d("Accessibilitychecking", "BaseActivity onResume..." + this.returnedFromSettings);
    this.returnedFromSettings = false;
  }

  @Override
  protected void onStop() {
    super.onStop();
    BaseActivity.stoppedInBackground = true;
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    BaseActivity.stoppedInBackground = false;
  }

  public void showToastIfNotEmpty(final View view, final String text) {
    if (TextUtils.isEmpty(text)) {
      return;
    }
    this.showToast(text);
  }

  /**
   * Only logs in this class; CallInfoDetails calls it from onDestroy.
   */
  public void showFullAd() {
    System.out.println("Calling full ads st1");
  }

  public AHandler getAdHandler() {
    return this.adHandler;
  }

  public View getBannerView() {
    return this.adHandler.getBannerView(this);
  }

  public View getNativeAdView() {
    return this.adHandler.getNativeAdView(this);
  }

  public CustomViewPager getViewPager() {
    return null;
  }

  public DrawerLayout getDrawerLayout() {
    return null;
  }

  public boolean isReady() {
    return this.ready;
  }

  public View getSecondaryAdView() {
    return this.adHandler.getSecondaryAdView(this);
  }

  public View getTertiaryAdView() {
    return this.adHandler.getTertiaryAdView(this);
  }

  public void hideKeyboardFromFocus() {
    this.hideKeyBoard(this.getFocusedView());
  }

  public boolean shouldShowAds() {
    return !Slave.isAdFree(this);
  }

  /**
   * Called by checkPermissions when nothing is missing; subclasses override it to continue.
   */
  protected void onPermissionGranted() {
    DebugLogger.log(BaseActivity.class.getName(), "Hello onPermissionGranted ");
  }

  /**
   * Called after a permission result that contains at least one grant.
   */
  protected void onPermissionStateUpdated() {
    DebugLogger.log(BaseActivity.class.getName(), "Hello onUpdatePermissionState ");
  }

  public void showToast(final String text) {
    Toast.makeText(this, text, 0).show();
  }

  public void showToastText(final String text) {
    Toast.makeText(this, text, 0).show();
  }

  /**
   * view must not be null; an empty string resource shows nothing, through showToastIfNotEmpty.
   */
  public void showErrorToast(final View view, final int n) {
    this.showToastIfNotEmpty(view, view.getContext().getResources().getString(n));
  }

  public void showResourceToast(final int n) {
    this.showToast(this.getString(n));
  }

  /** The ad views the screens place, by the names they ask for them. */
  public View getAdView() {
    return AHandler.getInstance().getAdView(this);
  }

  public View getBannerAdView() {
    return this.getBannerView();
  }

  public View getNativeBanner() {
    return this.getNativeAdView();
  }

  public View getDialogAdView() {
    return AHandler.getInstance().getBannerRectangle(this);
  }

  /**
   * The dialog that edits a recording's number: typed, or picked from the contacts (request 100
   * fills numberInput). Saving renames the recording only when the number changed.
   */
  public void showEditNumberDialog(final CallRecordInfo record, final OnUpdateNumberListener listener) {
    this.numberInput = new EditText(this);
    this.numberInput.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
    this.numberInput.setText(record.phoneNumber);
    // Saving compares the trimmed text with the stored number, so "123 " against "123" is not a
    // change and AppUtils.updateNumber is skipped.
    final AlertDialog editDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.edit_number)
        .setView(this.numberInput)
        .setNeutralButton(R.string.pick_contact, null)
        .setPositiveButton(android.R.string.ok, (dialogInterface, n) -> {
          final String trim = this.numberInput.getText().toString().trim();
          if (!record.phoneNumber.equals(trim)) {
            AppUtils.updateNumber(record, trim, listener);
          }
          // Cleared on both save and cancel, so a contact pick that finishes later finds
          // numberInput null and readContactNumber ignores it.
          this.numberInput = null;
          this.hideKeyboardFromFocus();
        })
        .setOnCancelListener(dialogInterface -> {
          this.numberInput = null;
          this.hideKeyboardFromFocus();
        })
        .show();
    // Attached after show(), because getButton returns null before the dialog is shown. A listener
    // set this way also does not dismiss the dialog, so it stays open to receive the picked
    // number.
    editDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> this.startActivityForResult(
        new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 100));
  }
}
