// Stand-in for the Calldorado caller-ID SDK (SDK and its server not served): conditions, overlay, search, after-call.
package com.calldorado;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.settings.CalldoradoSettingsActivity;
import com.calldorado.ui.views.custom.CalldoradoCustomView;

import java.util.HashMap;
import java.util.Map;

/**
 * Caller ID without the server: a search looks the number up in the device's contacts. After
 * start (o), the end of each call opens CallerIdActivity with the app's custom view, once the
 * conditions are accepted, overlays are allowed and the after-call screen is on in the settings.
 */
public final class Calldorado {
    private static final String PREFS = "calldorado_stand_in";
    private static final String KEY_STARTED = "started";
    private static final String KEY_AFTERCALL = "aftercall_enabled";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_LAST_NUMBER = "last_call_number";

    public enum Condition {EULA, PRIVACY_POLICY}

    /** The answer to an overlay-permission request. */
    public interface OverlayCallback {
        void a(boolean granted);
    }

    /** Builds the app's after-call view. */
    public interface CustomViewFactory {
        CalldoradoCustomView create(Context context);
    }

    private static CustomViewFactory customViewFactory;
    private static BroadcastReceiver callReceiver;

    private Calldorado() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** acceptConditions: stores each given condition's answer. */
    public static void a(Context context, HashMap<Condition, Boolean> conditions) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<Condition, Boolean> entry : conditions.entrySet()) {
            editor.putBoolean("condition_" + entry.getKey().name(), Boolean.TRUE.equals(entry.getValue()));
        }
        editor.apply();
    }

    /** getAcceptedConditions: every condition, false until accepted. */
    public static Map<Condition, Boolean> e(Context context) {
        Map<Condition, Boolean> map = new HashMap<>();
        for (Condition condition : Condition.values()) {
            map.put(condition, prefs(context).getBoolean("condition_" + condition.name(), false));
        }
        return map;
    }

    /** Whether the permission is granted; Settings.ACTION_MANAGE_OVERLAY_PERMISSION asks for overlays. */
    public static boolean g(Context context, String permission) {
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * requestOverlayPermission: answers at once when overlays are allowed; otherwise opens the
     * system's overlay setting and answers when the activity is back in front.
     */
    public static void h(final Activity activity, final OverlayCallback callback) {
        if (g(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            callback.a(true);
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    callback.a(g(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** start: from now on the end of a call brings up the after-call screen. */
    public static void o(Context context) {
        prefs(context).edit().putBoolean(KEY_STARTED, true).apply();
        Context app = context.getApplicationContext();
        synchronized (Calldorado.class) {
            if (callReceiver != null) return;
            callReceiver = new CallEndReceiver();
        }
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(callReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(callReceiver, filter);
        }
    }

    /** The user has bought the app's premium version. */
    public static void p(Context context, boolean premium) {
        prefs(context).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    /** createSettingsActivity */
    public static void c(Context context) {
        Intent intent = new Intent(context, CalldoradoSettingsActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAftercallEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AFTERCALL, true);
    }

    public static void setAftercallEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_AFTERCALL, enabled).apply();
    }

    /**
     * search: looks the number up in the device's contacts. H, then G with the name and f(true) on
     * a match, or v0 with an error code ("ERROR_NO_RESULT" when no contact has the number). As the
     * SDK does, it shows the result itself, in a toast that outlives the calling screen.
     */
    public static void k(Context context, CDOPhoneNumber number, CDOSearchProcessListener listener) {
        String phone = number.getPhoneNumber();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim())) {
            listener.v0("ERROR_INVALID_NUMBER");
            return;
        }
        listener.H();
        String name = null;
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone.trim()));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (SecurityException e) {
            listener.v0("ERROR_NO_CONTACTS_PERMISSION");
            return;
        }
        if (name == null) {
            listener.v0("ERROR_NO_RESULT");
        } else {
            listener.G(name);
            listener.f(true);
        }
        Toast.makeText(context.getApplicationContext(),
                name != null ? name : "No caller information found for this number", Toast.LENGTH_LONG).show();
    }

    /** The app registers how its after-call view is built. */
    public static void setCustomViewFactory(CustomViewFactory factory) {
        customViewFactory = factory;
    }

    /** The app's after-call view for the number, or null when the app registered none. */
    public static View createAftercallView(Context context, String number) {
        if (customViewFactory == null) return null;
        CalldoradoCustomView view = customViewFactory.create(context);
        view.setPhoneNumber(number);
        return view.getRootView();
    }

    public static String getLastCallNumber(Context context) {
        return prefs(context).getString(KEY_LAST_NUMBER, "");
    }

    /** Opens the after-call screen for a call that has just ended, when started and allowed. */
    public static void showAftercall(Context context, String number) {
        prefs(context).edit().putString(KEY_LAST_NUMBER, number == null ? "" : number).apply();
        Map<Condition, Boolean> accepted = e(context);
        if (!prefs(context).getBoolean(KEY_STARTED, false) || accepted.containsValue(false)
                || !isAftercallEnabled(context) || customViewFactory == null
                || !g(context, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            return;
        }
        context.startActivity(new Intent(context, CallerIdActivity.class)
                .putExtra(CallerIdActivity.EXTRA_NUMBER, number)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Watches the phone state: a call that rang or was taken, then went idle, has ended. */
    private static class CallEndReceiver extends BroadcastReceiver {
        private boolean inCall;
        private String number;

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                if (inCall) showAftercall(context, number);
                inCall = false;
                number = null;
            } else if (state != null) {
                inCall = true;
                if (incoming != null) number = incoming;
            }
        }
    }
}
