// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The notification target: opens the app's launcher activity with the click extras it got. */
public class MapperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            if (getIntent().getExtras() != null) {
                launch.putExtras(getIntent().getExtras());
            }
            startActivity(launch);
        }
        finish();
    }
}
