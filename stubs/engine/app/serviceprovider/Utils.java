// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.serviceprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The network check and the plain intents of the store page, mail and web pages. */
public class Utils {

    private static final String WEB_PAGE = "http://appmaker.example/";
    private static final String PRIVACY_PAGE = WEB_PAGE + "privacy-policy.php";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Utils", "nothing handles " + intent, e);
        }
    }

    private static void view(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static String storePage(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private static void mail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                context.getApplicationInfo().loadLabel(context.getPackageManager()) + " feedback");
        start(context, intent);
    }

    public void openFreeApp(Context context) {
        view(context, storePage(context));
    }

    public void moreApps(Context context) {
        view(context, storePage(context));
    }

    public void showAppUpdate(Context context) {
        view(context, storePage(context));
    }

    public void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storePage(context));
        start(context, Intent.createChooser(intent, null));
    }

    public void sendFeedback(Context context) {
        mail(context);
    }

    public void contactUs(Context context) {
        mail(context);
    }

    public void openFeedback(Context context) {
        mail(context);
    }

    public void openAboutUs(Context context) {
        view(context, WEB_PAGE);
    }

    public void showLicences(Context context) {
        view(context, WEB_PAGE + "licences");
    }

    /** Shows the privacy notice in the layout when show is true, else hides the layout. */
    public void setupPrivacyLayout(Activity activity, LinearLayout layout, boolean show) {
        layout.removeAllViews();
        if (!show) {
            layout.setVisibility(View.GONE);
            return;
        }
        TextView notice = new TextView(activity);
        notice.setText("By continuing you agree to the Privacy Policy.");
        notice.setOnClickListener(v -> view(activity, PRIVACY_PAGE));
        layout.addView(notice);
        layout.setVisibility(View.VISIBLE);
    }
}
